/*
 * Binds one tournament to a row with an image, title, subtitle, follow button and a region or
 * season line, and turns row and follow clicks into callbacks carrying the tournament id. bind
 * stores the tournament that the click handlers read, so clicks before the first bind or with a
 * null id do nothing. Every view is set on each bind because rows are recycled between
 * tournaments.
 */
package com.norrinor.ui.tournament.list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.norrinor.core.models.Tournament
import com.norrinor.forzapescaraleague.BuildConfig
import com.norrinor.forzapescaraleague.R
import com.norrinor.proclub.extensions.visibilityFor

class TournamentItemViewHolder(
    val containerView: View,
    private val glide: RequestManager,
    private val onClickCallback: (tournamentId: Int) -> Unit,
    private val onFollowCallback: (tournamentId: Int, tournamentName: String) -> Unit)
    : RecyclerView.ViewHolder(containerView) {

    private var tournament: Tournament? = null

    init {
        this.containerView.setOnClickListener { onItemClick(it) }
        // The listeners are set once per holder and read the tournament field at click time, so
        // they stay correct after rebinding.
        this.containerView.findViewById<ImageView>(R.id.item_image_follow).setOnClickListener { onFollowClick(it) }
    }
    
    private fun onItemClick(v: View?) {
        tournament?.id?.let { onClickCallback(it) }
    }

    private fun onFollowClick(v: View?) {
        // The follow button hides at once, even when there is no id. It reappears only when bind
        // sees the tournament as not followed.
        containerView.findViewById<ImageView>(R.id.item_image_follow).visibility = View.GONE
        tournament?.id?.let {
            val name = tournament?.title.orEmpty()
            onFollowCallback(it, name)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(tournament: Tournament?) {
        this.tournament = tournament

        containerView.findViewById<TextView>(R.id.item_title).text = tournament?.title

        // Load Image
        val imageUrl = tournament?.image
        // Only values starting with http are loaded. Anything else clears the view so a recycled
        // row does not keep the previous tournament's image.
        if (imageUrl?.startsWith("http") == true) {
            glide.load(imageUrl).into(containerView.findViewById<ImageView>(R.id.item_img))
        } else {
            glide.clear(containerView.findViewById<ImageView>(R.id.item_img))
        }

        // Show/Hide Follow Action
        containerView.findViewById<ProgressBar>(R.id.item_loading_follow).visibility = View.GONE
        // The button shows only when isFollowed is false, so a null tournament hides it.
        containerView.findViewById<ImageView>(R.id.item_image_follow).visibility = (tournament?.isFollowed == false).visibilityFor()

        // Show/Hide subtitle
        val subtitle = tournament?.subtitle
        containerView.findViewById<TextView>(R.id.item_subtitle).visibility = (subtitle.isNullOrEmpty().not()).visibilityFor()
        containerView.findViewById<TextView>(R.id.item_subtitle).text = subtitle.orEmpty()

        // Show region or season
        if (BuildConfig.FLAVOR == "norrinor") {
            val nation = tournament?.nationCode
            val country = tournament?.country

            val hasNation = nation.isNullOrEmpty().not()
            val hasCountry = country.isNullOrEmpty().not()
            val hasAny = hasNation || hasCountry

            containerView.findViewById<TextView>(R.id.item_region).visibility = hasAny.visibilityFor()

            val separator = if (hasNation && hasCountry) ", " else ""
            containerView.findViewById<TextView>(R.id.item_region).text = "${nation ?: ""}$separator${country ?: ""}"
        } else {
            // Other flavors show the localized season label followed by the season title, only
            // when a season is present; without one the line is hidden, whatever a recycled row held.
            containerView.findViewById<TextView>(R.id.item_region).visibility = (tournament?.season != null).visibilityFor()
            tournament?.season?.let {
                containerView.findViewById<TextView>(R.id.item_region).text = containerView.context.getString(R.string.season) + " ${it.title}"
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            glide: RequestManager,
            onClickCallback: (tournamentId: Int) -> Unit,
            onFollowCallback: (tournamentId: Int, tournamentName: String) -> Unit): TournamentItemViewHolder {
            // The view is inflated with attachToRoot set to false because RecyclerView attaches
            // the view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_img_name_follow, parent, false)

            return TournamentItemViewHolder(view, glide, onClickCallback, onFollowCallback)
        }
    }
}
