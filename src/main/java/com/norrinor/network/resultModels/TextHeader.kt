/*
 * FlexibleAdapter header item that shows its title in the header_title view of item_text_header.
 * Equality and the hash follow the title alone, so two headers with the same text compare as the
 * same item.
 */
package com.norrinor.network.resultModels

import android.view.View
import android.widget.TextView
import com.norrinor.forzapescaraleague.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A section header showing one line of text.
 */
class TextHeader(val title: String) : AbstractHeaderItem<TextHeader.ViewHolder>() {

    override fun getLayoutRes() = R.layout.item_text_header

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.title.text = title
    }

    override fun equals(other: Any?) = other is TextHeader && other.title == title
    override fun hashCode() = title.hashCode()

    /**
     * Passing true builds the holder as a sticky header, so it can stay pinned when the adapter
     * enables sticky headers.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val title: TextView = view.requireViewById(R.id.header_title)
    }
}
