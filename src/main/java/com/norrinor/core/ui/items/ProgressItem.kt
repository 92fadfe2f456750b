/*
 * A list footer item for FlexibleAdapter that inflates item_progress and binds nothing, since the
 * spinner shows no data.
 */
package com.norrinor.core.ui.items

import android.view.View
import com.norrinor.core.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/** The spinner at the end of a list while its next page loads. */
class ProgressItem : AbstractFlexibleItem<ProgressItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_progress

    /**
     * The view holder adds nothing to FlexibleViewHolder.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>) {}

    /**
     * Identity equality and hash keep each ProgressItem distinct, so two instances never count as
     * the same item.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = System.identityHashCode(this)

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
