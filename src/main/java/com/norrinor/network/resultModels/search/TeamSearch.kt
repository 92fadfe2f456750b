package com.norrinor.network.resultModels.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.norrinor.forzapescaraleague.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A team found by the search, as a row: badge and name. The badge is the shared element of the career screen that a
 * click opens, so each row's badge has its own transition name.
 */
class TeamSearch(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("name") val name: String? = null,
        @SerializedName("badgeimg") val badge: String? = null
) : AbstractFlexibleItem<TeamSearch.ViewHolder>() {

    override fun getLayoutRes() = R.layout.item_search_result

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.name.text = name
        ViewCompat.setTransitionName(holder.teamImage, "team_image_$id")
        Glide.with(holder.teamImage.context).load(badge).into(holder.teamImage)
    }

    override fun equals(other: Any?) = other is TeamSearch && other.id == id

    override fun hashCode() = id

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val teamImage: ImageView = view.findViewById(R.id.search_image)
        val name: TextView = view.findViewById(R.id.search_title)
    }
}
