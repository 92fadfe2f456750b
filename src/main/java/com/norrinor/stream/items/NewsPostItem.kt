/*
 * Binds a news post to an item_news_post row through FlexibleAdapter, using the same getLayoutRes,
 * createViewHolder and bindViewHolder sequence. Binding tints the header and fills in date, title
 * and description. It loads the image only when its URL is non-empty and shows the link button
 * only for a non-empty link. Reaction views go to SocialBarUtils when the adapter is a
 * SocialbarFlexibleAdapter. Equality and hashing rest on model alone.
 */
package com.norrinor.stream.items

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.NewsPost
import com.norrinor.core.utils.ColorUtils
import com.norrinor.core.utils.StringUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.core.utils.socialbar.SocialbarFlexibleAdapter
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class NewsPostItem(val model: NewsPost) : AbstractFlexibleItem<NewsPostItem.ViewHolder>() {

    /**
     * Cached per item instance; if the lookup returns null the field stays null and the next bind
     * tries again.
     */
    private var cachedDrawable: Drawable? = null

    // Loads the link button's end drawable once and reuses it afterwards
    private fun linkDrawable(context: Context): Drawable? {
        if (cachedDrawable == null) {
            cachedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_link)
        }
        return cachedDrawable
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_news_post
    }

    /**
     * payloads are ignored, so each call rebinds every view. Each optional view is both shown and
     * hidden in its own branch because the holder may still carry a previous post's state.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<*>) {
        val context = holder.itemView.context
        // Wrapping the header background and assigning it back lets the primary-colour tint apply
        // to the drawable the view displays.
        val drawable = DrawableCompat.wrap(holder.containerView.findViewById<View>(R.id.header).background)
        DrawableCompat.setTint(drawable, ColorUtils.getPrimaryColor(context))
        holder.containerView.findViewById<View>(R.id.header).background = drawable
        holder.containerView.findViewById<TextView>(R.id.date).text = StringUtils.formatDate(model.entity.date)
        holder.containerView.findViewById<TextView>(R.id.title).text = model.entity.title
        holder.containerView.findViewById<TextView>(R.id.description).text = model.entity.description
        // An empty description collapses the view with GONE so it takes no space in the row.
        holder.containerView.findViewById<TextView>(R.id.description).visibility = if (model.entity.description.isEmpty()) View.GONE else View.VISIBLE
        // An empty image URL hides the image view and starts no load. Otherwise the view is shown
        // and Glide fills it with a 300 ms cross-fade.
        if (model.entity.image.isEmpty()) {
            holder.containerView.findViewById<ImageView>(R.id.news_image).visibility = View.GONE
        } else {
            holder.containerView.findViewById<ImageView>(R.id.news_image).visibility = View.VISIBLE
            val picture = Glide
                .with(context)
                .load(model.entity.image)
                .transition(DrawableTransitionOptions.withCrossFade(300))
            picture.into(holder.containerView.findViewById<ImageView>(R.id.news_image))
        }
        // INVISIBLE keeps the button's space. A non-empty link sets the cached ic_link as the end
        // drawable, skipped when that drawable is null.
        if (model.link.isEmpty()) {
            holder.containerView.findViewById<Button>(R.id.link_button).visibility = View.INVISIBLE
        } else {
            linkDrawable(context)?.let {
                holder.containerView.findViewById<Button>(R.id.link_button)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
            }
            holder.containerView.findViewById<Button>(R.id.link_button).visibility = View.VISIBLE
        }
        if (adapter is SocialbarFlexibleAdapter) {
            SocialBarUtils().bindReactions(
                position,
                adapter,
                holder.containerView.findViewById(R.id.link_button),
                holder.containerView.findViewById(R.id.reaction_button),
                holder.containerView.findViewById(R.id.reaction_summary),
                model.entity.reactionInfo)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(containerView, adapter)

    /**
     * Items are equal when they have the same class and equal models; hashCode returns the model's
     * hash to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as NewsPostItem

        if (model != other.model) return false

        return true
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    override fun toString(): String {
        return "NewsPostItem(model=$model)"
    }

}
