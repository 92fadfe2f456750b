/*
 * Gson fills a tournament search result, and FlexibleAdapter builds and binds it on the shared
 * search-result layout, putting the title, locality and badge into its title, subtitle and image
 * views. Unlike the player and team rows, it sets no transition name on the image. Equality and
 * hash rest on tid alone.
 */
package com.norrinor.network.resultModels.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.norrinor.forzapescaraleague.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A tournament found by the search, as a row: badge, title and place.
 */
class TournamentSearch(
        @SerializedName("tid") val tid: Int = 0,
        @SerializedName("title") val title: String? = null,
        @SerializedName("badge") val badge: String? = null,
        @SerializedName("locality") val locality: String? = null
) : AbstractFlexibleItem<TournamentSearch.ViewHolder>() {

    override fun getLayoutRes() = R.layout.item_search_result

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.title.text = title
        // A null locality leaves the subtitle empty.
        holder.subtitle.text = locality.orEmpty()
        Glide.with(holder.tournamentImage.context).load(badge).into(holder.tournamentImage)
    }

    /**
     * Two results with the same tid are one row to the adapter, even if their other fields differ.
     */
    override fun equals(other: Any?) = other is TournamentSearch && other.tid == tid

    override fun hashCode() = tid

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val tournamentImage: ImageView = view.findViewById(R.id.search_image)
        val title: TextView = view.findViewById(R.id.search_title)
        val subtitle: TextView = view.findViewById(R.id.search_subtitle)
    }
}
