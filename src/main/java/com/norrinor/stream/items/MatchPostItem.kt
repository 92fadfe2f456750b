/*
 * Binds one match post to a list row through FlexibleAdapter. The adapter inflates item_match_post
 * from getLayoutRes, wraps it with createViewHolder and fills it in bindViewHolder from
 * model.entity. Binding tints the header and fills in the date, info, tournament, logos and score.
 * It bolds whichever team's id equals highlightedId, and shows the link button only for a
 * non-empty model.link. Reaction views go to SocialBarUtils only when the adapter is a
 * SocialbarFlexibleAdapter.
 */
package com.norrinor.stream.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.MatchPost
import com.norrinor.core.utils.ColorUtils
import com.norrinor.core.utils.StringUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.core.utils.socialbar.SocialbarFlexibleAdapter
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * highlightedId is checked against both team ids; a value matching neither leaves both names in
 * normal style.
 */
class MatchPostItem(private val highlightedId: Int, val model: MatchPost) : AbstractFlexibleItem<MatchPostItem.ViewHolder>() {

    private var cachedDrawable: Drawable? = null

    // Loads the link button's end drawable once and reuses it afterwards
    private fun linkDrawable(context: Context): Drawable? {
        if (cachedDrawable == null) {
            cachedDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_link)
        }
        return cachedDrawable
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_match_post
    }

    @SuppressLint("SetTextI18n")
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<*>) {
        val match = model.entity
        val context = holder.itemView.context
        // The header background is wrapped and assigned back so that the primary-colour tint
        // applies to the drawable the view actually displays.
        val drawable = DrawableCompat.wrap(holder.containerView.findViewById<View>(R.id.header).background)
        DrawableCompat.setTint(drawable, ColorUtils.getPrimaryColor(context))
        holder.containerView.findViewById<View>(R.id.header).background = drawable
        holder.containerView.findViewById<TextView>(R.id.date).text = StringUtils.formatDate(match.date)
        holder.containerView.findViewById<TextView>(R.id.match_info).text = match.getInfo(context)
        val live = holder.containerView.findViewById<TextView>(R.id.live_label)
        // Status 2 shows the label and starts the blink animation. Any other status hides it and
        // clears the animation so a reused row stops blinking.
        if (match.status == 2) {
            live.visibility = View.VISIBLE
            live.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink))
        } else {
            live.visibility = View.GONE
            live.clearAnimation()
        }
        holder.containerView.findViewById<TextView>(R.id.tournament_name).text = match.tournament.title
        // Only statuses 6, 7 and 8 show statusNote; any other status, such as 2, hides the note
        // view.
        if (match.status == 7 || match.status == 8 || match.status == 6) {
            holder.containerView.findViewById<TextView>(R.id.status_note).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.status_note).text = match.statusNote
        } else {
            holder.containerView.findViewById<TextView>(R.id.status_note).visibility = View.GONE
        }
        val homeLogo = Glide
            .with(context)
            .load(match.homeTeam.logo)
            .transition(DrawableTransitionOptions.withCrossFade(500))
        homeLogo.into(holder.containerView.findViewById<ImageView>(R.id.home_logo))
        val awayLogo = Glide
            .with(context)
            .load(match.awayTeam.logo)
            .transition(DrawableTransitionOptions.withCrossFade(500))
        awayLogo.into(holder.containerView.findViewById<ImageView>(R.id.away_logo))
        // Status 1 shows a bare dash. Any other status shows both scores with two spaces on each
        // side of the dash, so scores 2 and 1 give "2  -  1".
        if (match.status == 1) {
            holder.containerView.findViewById<TextView>(R.id.score).text = "-"
        } else {
            holder.containerView.findViewById<TextView>(R.id.score).text = "${match.homeScore}  -  ${match.awayScore}"
        }
        // This unattached TextView with the AppCompat text appearance only supplies the default
        // text colour that non-highlighted team names are reset to.
        val textView = TextView(context)
        TextViewCompat.setTextAppearance(textView, androidx.appcompat.R.style.TextAppearance_AppCompat)
        holder.containerView.findViewById<TextView>(R.id.home_name).text = match.homeTeam.name?.toUpperCase()
        // A matching team gets the primary colour and bold type. Otherwise colour and typeface are
        // reset, since a reused row might still carry the highlighted styling.
        if (match.homeTeam.id == highlightedId) {
            holder.containerView.findViewById<TextView>(R.id.home_name).setTextColor(ColorUtils.getPrimaryColor(context))
            holder.containerView.findViewById<TextView>(R.id.home_name).setTypeface(null, Typeface.BOLD)
        } else {
            holder.containerView.findViewById<TextView>(R.id.home_name).setTextColor(textView.textColors.defaultColor)
            holder.containerView.findViewById<TextView>(R.id.home_name).setTypeface(null, Typeface.NORMAL)
        }
        holder.containerView.findViewById<TextView>(R.id.away_name).text = match.awayTeam.name?.toUpperCase()
        if (match.awayTeam.id == highlightedId) {
            holder.containerView.findViewById<TextView>(R.id.away_name).setTextColor(ColorUtils.getPrimaryColor(context))
            holder.containerView.findViewById<TextView>(R.id.away_name).setTypeface(null, Typeface.BOLD)
        } else {
            holder.containerView.findViewById<TextView>(R.id.away_name).setTextColor(textView.textColors.defaultColor)
            holder.containerView.findViewById<TextView>(R.id.away_name).setTypeface(null, Typeface.NORMAL)
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout. For a non-empty link
        // the cached ic_link becomes the end compound drawable, which is skipped if it failed to
        // load.
        if (model.link.isEmpty()) {
            holder.containerView.findViewById<Button>(R.id.link_button).visibility = View.INVISIBLE
        } else {
            linkDrawable(context)?.let {
                holder.containerView.findViewById<Button>(R.id.link_button)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
            }
            holder.containerView.findViewById<Button>(R.id.link_button).visibility = View.VISIBLE
        }
        // The row position, adapter, link and reaction views and the entity's reactionInfo go to
        // SocialBarUtils; with any other adapter the reaction views are left untouched.
        if (adapter is SocialbarFlexibleAdapter) {
            SocialBarUtils().bindReactions(
                position,
                adapter,
                holder.containerView.findViewById(R.id.link_button),
                holder.containerView.findViewById(R.id.reaction_button),
                holder.containerView.findViewById(R.id.reaction_summary),
                model.entity.reactionInfo
            )
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(containerView, adapter)

    /**
     * Two items are equal only with the same class, the same highlightedId and equal models. The
     * same match highlighted for different teams therefore counts as a different item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MatchPostItem

        if (highlightedId != other.highlightedId) return false
        if (model != other.model) return false

        return true
    }

    /**
     * Combines the same two fields as equals: highlightedId 5 with a model hash of 10 gives 31 × 5
     * + 10 = 165.
     */
    override fun hashCode(): Int {
        var result = highlightedId
        result = 31 * result + model.hashCode()
        return result
    }

    override fun toString(): String {
        return "MatchPostItem(highlightedId=$highlightedId, model=$model)"
    }

}
