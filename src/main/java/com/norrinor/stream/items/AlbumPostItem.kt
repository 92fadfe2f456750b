/*
 * Renders an AlbumPost row: a stripe tinted with the primary color, the formatted date, the title,
 * a strip of up to three photo thumbnails and the reaction bar. The number of entries in the
 * photos list chooses which thumbnail views are shown and filled through Glide. When the album's
 * photosCount is above three, the third thumbnail is blurred and covered with a "+N" label.
 * Reactions are bound through SocialBarUtils only when the adapter is a SocialbarFlexibleAdapter.
 * Equality and hashing rely on the model alone.
 */
package com.norrinor.stream.items

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.AlbumPost
import com.norrinor.core.utils.ColorUtils
import com.norrinor.core.utils.StringUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.core.utils.socialbar.SocialbarFlexibleAdapter
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import jp.wasabeef.glide.transformations.BlurTransformation

class AlbumPostItem(val model: AlbumPost):
        AbstractFlexibleItem<AlbumPostItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_album_post

    /**
     * The "+ N" label is built by string concatenation in code rather than from a resource, which
     * is what this lint suppression covers.
     */
    @SuppressLint("SetTextI18n")
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {

        val context = holder.itemView.context
        val gallery = model.entity


        // Wrapping can return a new Drawable, so the tinted result is reassigned to the stripe
        // below.
        val stripeBackgroudDrawable = DrawableCompat.wrap(holder.containerView.findViewById<View>(R.id.stripe).background)

        DrawableCompat.setTint(stripeBackgroudDrawable, ColorUtils.getPrimaryColor(context))
        holder.containerView.findViewById<View>(R.id.stripe).background = stripeBackgroudDrawable

        holder.containerView.findViewById<TextView>(R.id.date).run {
            text = StringUtils.formatDate(model.date)
        }
        holder.containerView.findViewById<TextView>(R.id.title).run {
            text = gallery.title
        }


        // When photos is null this whole block is skipped, and neither the thumbnail views nor the
        // more_count label are touched during this bind.
        gallery.photos?.let {

            // The label is hidden by default; only the three-photo branch with photosCount above
            // three makes it visible again.
            holder.containerView.findViewById<TextView>(R.id.more_count).visibility = View.GONE

            // The branch follows the size of the list, not photosCount. An empty list or one with
            // more than three entries falls to else, which leaves the thumbnails unchanged.
            when (it.size) {

                1 -> {
                    holder.containerView.findViewById<ImageView>(R.id.image_1).visibility = View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.image_2).visibility = View.GONE
                    // INVISIBLE keeps the third slot's space in the layout while GONE removes the
                    // second, so a single photo sits in the first slot with the third slot's space
                    // still reserved.
                    holder.containerView.findViewById<ImageView>(R.id.image_3).visibility = View.INVISIBLE

                    holder.containerView.findViewById<TextView>(R.id.more_count).visibility = View.GONE

                    Glide.with(context)
                            .load(it.get(0).url)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .placeholder(R.color.image_background)
                            .into(holder.containerView.findViewById<ImageView>(R.id.image_1))

                }

                // Two photos fill the first two slots, and the third is removed from the layout.
                2 -> {
                    holder.containerView.findViewById<ImageView>(R.id.image_1).visibility = View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.image_2).visibility = View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.image_3).visibility = View.GONE

                    Glide.with(context)
                            .load(it.get(0).url)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .placeholder(R.color.image_background)
                            .into(holder.containerView.findViewById<ImageView>(R.id.image_1))

                    Glide.with(context)
                            .load(it.get(1).url)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .placeholder(R.color.image_background)
                            .into(holder.containerView.findViewById<ImageView>(R.id.image_2))

                }

                3 -> {

                    holder.containerView.findViewById<ImageView>(R.id.image_1).visibility = View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.image_2).visibility = View.VISIBLE
                    holder.containerView.findViewById<ImageView>(R.id.image_3).visibility = View.VISIBLE

                    // photosCount is the album total, while the list holds only the thumbnails to
                    // show. For example, photosCount 10 yields "+ 7" over the blurred third image,
                    // and photosCount 3 loads it unblurred.
                    if (gallery.photosCount > 3) {
                        holder.containerView.findViewById<TextView>(R.id.more_count).visibility = View.VISIBLE

                        holder.containerView.findViewById<TextView>(R.id.more_count).text =
                                "+ ${(gallery.photosCount - 3)}"

                        Glide.with(context)
                                .load(it.get(2).url)
                                .transform(BlurTransformation())
                                .transition(DrawableTransitionOptions.withCrossFade(500))
                                .placeholder(R.color.image_background)
                                .into(holder.containerView.findViewById<ImageView>(R.id.image_3))
                    } else {
                        Glide.with(context)
                                .load(it.get(2).url)
                                .transition(DrawableTransitionOptions.withCrossFade(500))
                                .placeholder(R.color.image_background)
                                .into(holder.containerView.findViewById<ImageView>(R.id.image_3))
                    }

                    // The first two slots load the same way in both the blurred and the unblurred
                    // case.
                    Glide.with(context)
                            .load(it.get(0).url)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .placeholder(R.color.image_background)
                            .into(holder.containerView.findViewById<ImageView>(R.id.image_1))

                    Glide.with(context)
                            .load(it.get(1).url)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .placeholder(R.color.image_background)
                            .into(holder.containerView.findViewById<ImageView>(R.id.image_2))

                }

                else -> {}
            }

        }

        // The social button starts hidden on every bind. When the adapter is not a
        // SocialbarFlexibleAdapter nothing else touches it, so it stays hidden.
        holder.containerView.findViewById<Button>(R.id.social_button).visibility = View.INVISIBLE


        if (adapter is SocialbarFlexibleAdapter) {
            // The row position, the adapter and the entity's reactionInfo are passed along with
            // the three reaction views, which are found by id in this row.
            SocialBarUtils().bindReactions(position,
                    adapter,
                    holder.containerView.findViewById(R.id.social_button),
                    holder.containerView.findViewById(R.id.reaction_button),
                    holder.containerView.findViewById(R.id.reaction_summary),
                    model.entity.reactionInfo)
        }

    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Two items are equal when their AlbumPost models are equal, so a re-created item with an
     * equal model counts as the same row.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumPostItem) return false

        if (model != other.model) return false

        return true
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    override fun toString(): String {
        return "AlbumPostItem(model=$model)"
    }

    /**
     * Exposes the inflated row as containerView for the lookups by id in bindViewHolder.
     */
    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>):
            FlexibleViewHolder(containerView, adapter)

}
