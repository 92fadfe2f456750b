/*
 * Shows one video post as a row in a FlexibleAdapter list. Binding tints the badge background with
 * the primary color, fills in the title and formatted date, and loads the thumbnail and a fixed
 * overlay image with Glide. The share button is hidden first, then handed to SocialBarUtils
 * together with the reaction views, but only when the adapter is a SocialbarFlexibleAdapter. The
 * ViewHolder keeps the inflated row view so each bind can look up child views by id.
 */
package com.norrinor.stream.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.VideoPost
import com.norrinor.core.utils.ColorUtils
import com.norrinor.core.utils.StringUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.core.utils.socialbar.SocialbarFlexibleAdapter
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

data class VideoPostItem(val model: VideoPost) : AbstractFlexibleItem<VideoPostItem.ViewHolder>() {
    override fun getLayoutRes() = R.layout.item_video_post

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: List<Any?>,
    ) {
        val ctx = holder.itemView.context
        val video = model.entity
        // The background is wrapped so the tint can be applied through DrawableCompat, and the
        // result is assigned back so the wrapped, tinted drawable is the one drawn.
        var drawableWrappedCompat = DrawableCompat.wrap(holder.containerView.findViewById<View>(R.id.video_badge).background)
        DrawableCompat.setTint(drawableWrappedCompat, ColorUtils.getPrimaryColor(ctx))
        holder.containerView.findViewById<View>(R.id.video_badge).background = drawableWrappedCompat

        holder.containerView.findViewById<TextView>(R.id.video_title).text = video.title
        // Rows are recycled, so an empty date must clear the text explicitly; otherwise the
        // previous post's date would stay visible.
        if (model.date.isNotEmpty()) {
            holder.containerView.findViewById<TextView>(R.id.post_date).text = StringUtils.formatDate(model.date)
        } else {
            holder.containerView.findViewById<TextView>(R.id.post_date).text = ""
        }
        // Both images fade in over 500 ms; the overlay is a bundled drawable, so only the
        // thumbnail depends on the post.
        Glide.with(ctx).load(video.thumbnail).transition(DrawableTransitionOptions.withCrossFade(500))
            .into(holder.containerView.findViewById<ImageView>(R.id.video_thumbnail));
        Glide.with(ctx).load(R.drawable.video_overlay).transition(DrawableTransitionOptions.withCrossFade(500))
            .into(holder.containerView.findViewById<ImageView>(R.id.video_overlay))

        //If the adapter is not a Socialbar adapter, the shares will be manually hidden
        holder.containerView.findViewById<Button>(R.id.share_button).visibility = View.INVISIBLE
        // For any other adapter type, the share button stays INVISIBLE, which keeps its layout
        // space, and the reaction views are left as they were.
        if (adapter is SocialbarFlexibleAdapter) {
            SocialBarUtils().bindReactions(
                position = position,
                feedbackAdapter = adapter,
                shareButton = holder.containerView.findViewById(R.id.share_button),
                reactionButton = holder.containerView.findViewById(R.id.reaction_button),
                reactionSummary = holder.containerView.findViewById(R.id.reaction_summary),
                reactionInfo = model.entity.reactionInfo
            )
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * containerView is kept as a property so that bindViewHolder can find child views on the
     * recycled row.
     */
    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(containerView, adapter)
}
