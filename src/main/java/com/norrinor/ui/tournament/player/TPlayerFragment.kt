/*
 * Reads its arguments in onCreate and shows the team name as the subtitle. It then fetches the
 * player's tournament figures from the API on the IO scheduler and fills the title, photo and
 * stats rows on the main thread. A network failure only shows a toast and leaves the views
 * unfilled. The subscription lasts from onViewCreated to onDestroyView, so a late response never
 * reaches a destroyed view.
 */
package com.norrinor.ui.tournament.player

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
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.Player
import com.norrinor.core.models.Team
import com.norrinor.forzapescaraleague.R
import com.norrinor.ui.player.addFigures
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A player's figures in one tournament, with the team they play for there.
 */
@FragmentWithArgs
class TPlayerFragment : Fragment() {

    /**
     * Required by the builder's constructor and parceled through ParcelerArgsBundler rather than
     * stored as a plain bundle value.
     */
    @Arg(bundler = ParcelerArgsBundler::class) @JvmField var team: Team? = null
    @Arg @JvmField var tournamentId: Int = 0
    /**
     * Optional: if the builder's playerId was never called, this stays 0 and the request is made
     * for player id 0.
     */
    @Arg(required = false) @JvmField var playerId: Int = 0

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated reads tournamentId and playerId, or the request would use
        // the defaults.
        FragmentArgs.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.player_subtitle).text = team?.name
        subscription = (requireActivity().application as NorrinorApp).appComponent.proManagerAPI()
                .getTournamentPlayer(tournamentId, playerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showPlayer(it) }, { Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show() })
    }

    private fun showPlayer(player: Player) {
        val view = requireView()
        view.requireViewById<TextView>(R.id.player_title).text = player.name
        Glide.with(this).load(player.photoUrl).into(view.requireViewById<ImageView>(R.id.player_picture))
        // Cleared first so the container holds only this player's figures, even if the layout
        // already had children.
        view.requireViewById<LinearLayout>(R.id.player_rows).apply { removeAllViews(); addFigures(player.stats) }
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
