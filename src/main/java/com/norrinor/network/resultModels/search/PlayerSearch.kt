/*
 * Gson fills the fields from a search response, and FlexibleAdapter uses the item to build and
 * bind a search-result row. Binding writes the name and the team, tags the photo with a transition
 * name built from the id, and loads the photo with Glide. Items compare and hash by id alone.
 */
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
 * A player found by the search, as a row: photo, name and team. The photo is the shared element of the career
 * screen that a click opens, so each row's photo has its own transition name.
 */
class PlayerSearch(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("name") val name: String? = null,
        @SerializedName("photourl") val photoUrl: String? = null,
        @SerializedName("team_name") val teamName: String? = null
) : AbstractFlexibleItem<PlayerSearch.ViewHolder>() {

    /**
     * Shares its layout with the other search rows, so every holder kind looks up the same view
     * ids.
     */
    override fun getLayoutRes() = R.layout.item_search_result

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.name.text = name
        holder.team.text = teamName.orEmpty()
        // The name is tied to the id: player 42's photo becomes "player_image_42", so two rows
        // share a name only if they share an id. It is set on every bind because a recycled holder
        // still carries the previous row's name.
        ViewCompat.setTransitionName(holder.playerImage, "player_image_$id")
        Glide.with(holder.playerImage.context).load(photoUrl).into(holder.playerImage)
    }

    /**
     * Same id means same row to the adapter, and hashCode returns that id so the two stay
     * consistent.
     */
    override fun equals(other: Any?) = other is PlayerSearch && other.id == id

    override fun hashCode() = id

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val playerImage: ImageView = view.findViewById(R.id.search_image)
        val name: TextView = view.findViewById(R.id.search_title)
        val team: TextView = view.findViewById(R.id.search_subtitle)
    }
}
