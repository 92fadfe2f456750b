/*
 * Wraps a Gallery as a FlexibleAdapter row that shows a Glide-loaded cover, the trimmed title and
 * a pluralized photo count. The adapter's flags are plain fields: enabled and draggable start on,
 * while selectable, swipeable and hidden start off. The adapter inflates the layout and creates
 * the holder, then calls bindViewHolder to fill the three views from model. Equality looks only at
 * the gallery id.
 */
package com.norrinor.gallery.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.Gallery
import com.norrinor.gallery.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Adapter row for one Gallery; selectable, swipeable, visibility and drag state live here, not in
 * the model.
 */
class GalleryItem: AbstractFlexibleItem<GalleryItem.ViewHolder> {
    /**
     * Only the one-argument constructor assigns this, so binding or comparing an item built with
     * the no-arg constructor throws UninitializedPropertyAccessException.
     */
    lateinit var model: Gallery
        private set

    @Transient
    private var selectable = false
    @Transient
    private var enabled = true
    @Transient
    private var swipeable = false
    @Transient
    private var hidden = false
    @Transient
    private var draggable = true

    constructor():super(){ }

    constructor(model: Gallery):this() {
        this.model = model
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isSelectable(): Boolean {
        return selectable
    }

    override fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    override fun isSwipeable(): Boolean {
        return swipeable
    }

    override fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }

    override fun isHidden(): Boolean {
        return hidden
    }

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_gallery
    }

    /**
     * The adapter inflates getLayoutRes() itself and attaches the view.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        val context = holder.itemView.context

        // Clears any pending or finished load on the recycled ImageView first, so an earlier row's
        // cover cannot appear in this one.
        Glide.with(context)
                .clear(holder.containerView.findViewById<ImageView>(R.id.gallery_cover))
        // The placeholder colour shows until the cover arrives, which then fades in over 500 ms.
        Glide.with(context)
                .load(model.cover)
                .placeholder(R.color.placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(holder.containerView.findViewById<ImageView>(R.id.gallery_cover))

        // trim() removes leading and trailing whitespace from the title before it is shown.
        holder.containerView.findViewById<TextView>(R.id.gallery_title).text = model.title.trim()
        // The count is printed, then the plural form chosen for that same count: photosCount 1
        // uses the resource's one-quantity string, and 5 uses its other-quantity string.
        holder.containerView.findViewById<TextView>(R.id.gallery_count).text = String.format("%d %s",
                model.photosCount, context.resources.getQuantityString(R.plurals.photos, model.photosCount))
    }

    inner class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>):
            FlexibleViewHolder(containerView, adapter) {

    }

    override fun hashCode(): Int {
        // Mixes the model's hash with each flag's hash, multiplying by 31 at each step.
        var result = model.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + selectable.hashCode()
        result = 31 * result + draggable.hashCode()
        result = 31 * result + swipeable.hashCode()
        result = 31 * result + hidden.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        // Two rows for the same gallery id are equal even if their flags or other model fields
        // differ.
        return other is GalleryItem
                && (other.model.id == this.model.id)
    }

    override fun isDraggable(): Boolean {
        return draggable
    }

    override fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }


}
