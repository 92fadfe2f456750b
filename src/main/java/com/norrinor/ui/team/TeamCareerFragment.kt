/*
 * Fetches a team's career by teamId once the view exists, fills in the name, the badge and one
 * block of rows per tournament, then calls showPages with the team. The Subscription is kept so
 * that onDestroyView can cancel a pending request. AdminTeamsListFragment opens this page through
 * TeamCareerFragmentBuilder.
 */
package com.norrinor.ui.team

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
import com.norrinor.core.models.TeamCareer
import com.norrinor.forzapescaraleague.R
import com.norrinor.ui.player.addFigures
import com.norrinor.ui.player.addRow
import com.norrinor.ui.tournament.team.showPages
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A team's career: each tournament with the team's figures, then the team's players and media (no tournament).
 */
@FragmentWithArgs
class TeamCareerFragment : Fragment() {

    /**
     * 0 when no teamId argument was given; the request is still sent with it.
     */
    @Arg(required = false) @JvmField var teamId: Int = 0

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentArgs.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_team, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subscription = (requireActivity().application as NorrinorApp).appComponent.proManagerAPI()
                .getTeamCareer(teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showCareer(it) }, { Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show() })
    }

    private fun showCareer(career: TeamCareer) {
        val view = requireView()
        // A career without a team leaves the layout unfilled and skips the pages.
        val team = career.team ?: return
        view.requireViewById<TextView>(R.id.team_name).text = team.name
        Glide.with(this).load(team.badgeImg).into(view.requireViewById<ImageView>(R.id.team_badge))
        val rows = view.requireViewById<LinearLayout>(R.id.career_rows)
        // Removes the rows of any earlier call before adding new ones.
        rows.removeAllViews()
        career.tournaments.orEmpty().forEach {
            // A tournament without a title still gets a heading row, left blank.
            rows.addRow(it.tournament?.title.orEmpty(), bold = true)
            rows.addFigures(it.stats)
        }
        // Runs only after the rows are built, and only when the career has a team.
        showPages(this, team, 0, false)
    }

    override fun onDestroyView() {
        // Unsubscribing before the view is gone keeps showCareer from running without a view.
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
