/*
 * A placeholder row that only inflates item_upload_loading and binds no data. All instances are
 * equal and share one hash, so the adapter treats any two of them as the same item.
 */
package com.norrinor.gallery.items

import android.view.View
import com.norrinor.gallery.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class UploadLoadingItem: AbstractFlexibleItem<UploadLoadingItem.ViewHolder>(){
    class ViewHolder(private val containerView: View, adapter: FlexibleAdapter<*>):
            FlexibleViewHolder(containerView, adapter) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.item_upload_loading
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * The layout is static, so there is nothing to bind, and the nullable parameters are never
     * touched.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any UploadLoadingItem matches any other, since the class holds no state to compare.
        if (other !is UploadLoadingItem) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the hash of the class object, so it is the same for every instance, matching
        // equals.
        return UploadLoadingItem::class.java.hashCode()
    }


}
