/*
 * Turns a Player into a row of FlexibleAdapter's sectioned lists: the adapter asks for the layout,
 * builds a ViewHolder for it, and then binds the name, the number with the role, and the photo
 * into that holder. The header link and the enabled flag are the only state each row keeps.
 * Hidden, selectable, draggable and swipeable are fixed off, and their setters do nothing. Two
 * rows count as the same item when their ids match.
 */
package com.norrinor.network.resultModels.lists

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norrinor.core.models.Player
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.resultModels.TextHeader
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A team member as a row of a sectioned list (photo, name, role and jersey number); a disabled row takes no clicks.
 */
class PlayerList : Player(), ISectionable<PlayerList.ViewHolder, TextHeader> {

    /**
     * The section header this row sits under; it stays null until the adapter or a caller sets it.
     */
    private var header: TextHeader? = null
    private var enabled = true

    override fun getHeader() = header
    override fun setHeader(header: TextHeader?) { this.header = header }
    override fun isEnabled() = enabled
    override fun setEnabled(enabled: Boolean) { this.enabled = enabled }
    override fun isHidden() = false
    override fun setHidden(hidden: Boolean) {}
    /**
     * Takes one column in a grid whatever the span count is, e.g. one of three when spanCount is
     * 3.
     */
    override fun getSpanSize(spanCount: Int, position: Int) = 1
    override fun shouldNotifyChange(newItem: IFlexible<*>?) = true
    override fun isSelectable() = false
    override fun setSelectable(selectable: Boolean) {}
    /**
     * The fast-scroll bubble shows the player's name, or nothing when the name is null.
     */
    override fun getBubbleText(position: Int) = name.orEmpty()
    override fun isDraggable() = false
    override fun setDraggable(draggable: Boolean) {}
    override fun isSwipeable() = false
    override fun setSwipeable(swipeable: Boolean) {}
    /**
     * Using the layout id as the view type lets every row with this layout share recycled holders.
     */
    override fun getItemViewType() = layoutRes
    override fun getLayoutRes() = R.layout.item_team_player
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.name.text = name
        // Puts the number, prefixed with '#', before the role with a space between, and drops
        // whichever part is missing. Number "10" and role "Forward" give "#10 Forward", an empty
        // or null number gives just "Forward", and both missing give empty text.
        holder.role.text = listOfNotNull(jerseyNumber?.takeIf { it.isNotEmpty() }?.let { "#$it" }, role).joinToString(" ")
        // Glide is tied to the item view's context, so the load follows that context's lifecycle.
        Glide.with(holder.itemView.context).load(photoUrl).into(holder.photo)
    }

    override fun unbindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int) {}
    override fun onViewAttached(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int) {}
    override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int) {}

    /**
     * Equality and hash both use only id, so the adapter treats two instances with the same id as
     * one row, whatever their other fields hold.
     */
    override fun equals(other: Any?) = other is PlayerList && other.id == id
    override fun hashCode() = id

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * requireViewById throws if the layout lacks the view, so a changed layout fails when the
         * holder is created, not later when it is bound.
         */
        val photo: ImageView = view.requireViewById(R.id.player_photo)
        val name: TextView = view.requireViewById(R.id.player_name)
        val role: TextView = view.requireViewById(R.id.player_role)
    }
}
