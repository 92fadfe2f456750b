/*
 * Renders an AdvPost as a FlexibleAdapter row. bindViewHolder tints the stripe and the action
 * button with the primary color, fills the title, description and button text, and loads the image
 * through Glide. A tap on the action button is forwarded to the adapter's item click listener
 * together with the row position. Equality and hashing depend on the model alone, so the adapter
 * treats two items with equal models as the same row.
 */
package com.norrinor.stream.items

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.AdvPost
import com.norrinor.core.utils.ColorUtils
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class AdvPostItem(val model: AdvPost):
        AbstractFlexibleItem<AdvPostItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_adv_post

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>,
                                holder: ViewHolder,
                                position: Int,
                                payloads: MutableList<Any?>) {

        val context = holder.itemView.context

        // DrawableCompat.wrap may return a different Drawable than the original, so the tinted
        // result has to be set back as the stripe background for the tint to show.
        val stripeBackgroudDrawable = DrawableCompat.wrap(holder.containerView.findViewById<View>(R.id.stripe).background)

        DrawableCompat.setTint(stripeBackgroudDrawable, ColorUtils.getPrimaryColor(context))
        holder.containerView.findViewById<View>(R.id.stripe).background = stripeBackgroudDrawable

        holder.containerView.findViewById<TextView>(R.id.title).text = model.entity.title
        holder.containerView.findViewById<TextView>(R.id.description).text = model.entity.description

        // The image_background color shows until the image arrives, and then a 500 ms crossfade
        // replaces it.
        Glide.with(context)
                .load(model.entity.imageUrl)
                .placeholder(R.color.image_background)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(holder.containerView.findViewById<ImageView>(R.id.image))

        holder.containerView.findViewById<AppCompatButton>(R.id.action_button).text = model.entity.buttonText

        // A single empty state set matches every view state, so the button keeps the primary tint
        // whether it is pressed, focused or disabled.
        ViewCompat.setBackgroundTintList(holder.containerView.findViewById(R.id.action_button),
                ColorStateList(arrayOf(intArrayOf()), intArrayOf(ColorUtils.getPrimaryColor(context)))
        )

        // The listener is replaced on every bind and reports the position captured at bind time;
        // if no item click listener is set on the adapter, the tap does nothing.
        holder.containerView.findViewById<AppCompatButton>(R.id.action_button).setOnClickListener { adapter.mItemClickListener?.onItemClick(it, position) }

    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Two items are equal when their models are equal, regardless of which AdvPostItem instance
     * wraps them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvPostItem) return false

        if (model != other.model) return false

        return true
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    override fun toString(): String {
        return "AdvPostItem(model=$model)"
    }

    /**
     * Keeps the inflated row as containerView so binding can look up child views by id.
     */
    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>):
            FlexibleViewHolder(containerView, adapter)
}
