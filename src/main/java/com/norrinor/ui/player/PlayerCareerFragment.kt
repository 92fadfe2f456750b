/*
 * Fetches a player's career once its view exists and writes it as rows of text into a
 * LinearLayout, using addRow and addFigures. The ids are read from the arguments in onCreate. The
 * request's Subscription is kept so that onDestroyView can cancel it before the view goes.
 */
package com.norrinor.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.hannesdorfmann.fragmentargs.FragmentArgs
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.PlayerCareer
import com.norrinor.forzapescaraleague.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A player's career (by playerId, or the player that user userId is): each tournament with the team and the
 * figures, then the memberships by season with their status.
 */
@FragmentWithArgs
class PlayerCareerFragment : Fragment() {

    /**
     * 0 means not given, and both ids start there.
     */
    @Arg(required = false) @JvmField var userId: Int = 0
    @Arg(required = false) @JvmField var playerId: Int = 0

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentArgs.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val api = (requireActivity().application as NorrinorApp).appComponent.proManagerAPI()
        // playerId wins when set; otherwise the user's career is requested. For example, playerId
        // 0 and userId 12 call getUserCareer(12).
        subscription = (if (playerId != 0) api.getPlayerCareer(playerId) else api.getUserCareer(userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showCareer(it) }, { Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show() })
    }

    private fun showCareer(career: PlayerCareer) {
        val view = requireView()
        view.requireViewById<TextView>(R.id.player_title).text = career.player?.name
        view.requireViewById<TextView>(R.id.player_subtitle).text = career.player?.role
        Glide.with(this).load(career.player?.photoUrl).into(view.requireViewById<ImageView>(R.id.player_picture))
        val rows = view.requireViewById<LinearLayout>(R.id.player_rows)
        // Clears earlier rows so that a repeated call doesn't double them.
        rows.removeAllViews()
        rows.addRow(getString(R.string.career_tournaments), bold = true)
        career.tournaments.orEmpty().forEach {
            // Each tournament heading reads "Title (Team)" and is followed by its figures.
            rows.addRow("${it.tournament?.title} (${it.team?.name})", bold = true)
            rows.addFigures(it.stats)
        }
        // Without memberships, the list ends after the tournaments and has no memberships heading.
        if (career.memberships.isNullOrEmpty()) return
        rows.addRow(getString(R.string.career_memberships), bold = true)
        career.memberships.forEach {
            // The pair's first value is passed as the row's leading drawable, and its second as
            // the status text.
            val status = it.getStatusDisplay(requireContext())
            rows.addRow("${it.season?.title}: ${status.second}", status.first)
        }
    }

    override fun onDestroyView() {
        // Unsubscribing here keeps a late response from reaching showCareer, whose requireView
        // would throw once there is no view.
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
