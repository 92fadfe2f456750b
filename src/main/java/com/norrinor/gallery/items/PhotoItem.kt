/*
 * Wraps a Photo as a FlexibleAdapter row that only shows the photo's preview image, loaded by
 * Glide. Its flag fields and defaults match GalleryItem, but they are not transient, and model has
 * a public setter. Equality uses the photo id, while the hash also mixes in the url.
 */
package com.norrinor.gallery.items

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.Photo
import com.norrinor.gallery.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class PhotoItem: AbstractFlexibleItem<PhotoItem.ViewHolder> {
    /**
     * Only the one-argument constructor assigns this. An item made with the no-arg constructor
     * must have model set before it is bound or compared.
     */
    lateinit var model: Photo

    private var selectable = false
    private var enabled = true
    private var swipeable = false
    private var hidden = false
    private var draggable = true

    constructor()

    constructor(model: Photo) {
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
        return R.layout.item_photo
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // Binds the preview, not the full url, which stays part of the hash.
        val preview = model.preview;
        // Glide's into() on an ImageView replaces any earlier request for that view, so recycled
        // rows get the new image after a 200 ms crossfade over the placeholder colour.
        Glide.with(holder.itemView.context)
                .load(preview)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .placeholder(R.color.placeholder)
                .into(holder.containerView.findViewById<ImageView>(R.id.photo_image))
    }

    override fun equals(other: Any?): Boolean {
        // Items with the same photo id are equal regardless of their flags.
        return other is PhotoItem && other.model.id == this.model.id
    }

    override fun isDraggable(): Boolean {
        return draggable
    }

    override fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }

    override fun hashCode(): Int {
        // For example, id 4 gives 132 plus the url's hash.
        return (model.id * 33) + model.url.hashCode()
    }

    inner class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>):
            FlexibleViewHolder(containerView, adapter) {

    }
}
