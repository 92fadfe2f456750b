/*
 * Shows a team within a tournament. onCreate reads the arguments; onViewCreated sets the
 * tournament title and requests the team from the API off the main thread. The result fills the
 * name and badge, then builds two tabs through showPages. A failure shows only a toast and leaves
 * the pager without an adapter. showPages accepts any fragment whose view holds team_pager and
 * team_tabs.
 */
package com.norrinor.ui.tournament.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.hannesdorfmann.fragmentargs.FragmentArgs
import com.hannesdorfmann.fragmentargs.annotation.Arg
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.Team
import com.norrinor.forzapescaraleague.R
import com.norrinor.ui.team.media.TeamMediaFragmentBuilder
import com.norrinor.ui.team.player.TeamPlayerFragmentBuilder
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A team in a tournament: its badge and name under the tournament's title, then its players and its media.
 */
@FragmentWithArgs
class TournamentTeamFragment : Fragment() {

    @Arg @JvmField var tournamentId: Int = 0
    @Arg @JvmField var tournamentTitle: String? = null
    /**
     * Optional: without a teamId, the request goes out for team 0.
     */
    @Arg(required = false) @JvmField var teamId: Int = 0
    /**
     * Passed on only to the media page.
     */
    @Arg(required = false) @JvmField var teamIsPlayer: Boolean = false

    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentArgs.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_team, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.team_subtitle).text = tournamentTitle
        // Kept so onDestroyView can cancel it; otherwise a response after the view is gone would
        // call requireView, which throws.
        subscription = (requireActivity().application as NorrinorApp).appComponent.proManagerAPI()
                .getTournamentTeam(tournamentId, teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showTeam(it) }, { Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show() })
    }

    private fun showTeam(team: Team) {
        val view = requireView()
        view.requireViewById<TextView>(R.id.team_name).text = team.name
        Glide.with(this).load(team.badgeImg).into(view.requireViewById<ImageView>(R.id.team_badge))
        // Runs only once the team arrives, because the players page's builder takes the whole Team
        // and the media page takes its id.
        showPages(this, team, tournamentId, teamIsPlayer)
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}

/** The team's players and media as two tabs of [fragment]'s pager. */
fun showPages(fragment: Fragment, team: Team, tournamentId: Int, teamIsPlayer: Boolean) {
    // List order is tab order: players at position 0, media at 1, and both pages are scoped to
    // tournamentId.
    val pages = listOf<Pair<String, Fragment>>(
            fragment.getString(R.string.team_players) to TeamPlayerFragmentBuilder(team).tournamentId(tournamentId).build(),
            fragment.getString(R.string.team_media) to TeamMediaFragmentBuilder(team.id).tournamentId(tournamentId).teamIsPlayer(teamIsPlayer).build())
    val pager = fragment.requireView().requireViewById<ViewPager>(R.id.team_pager)
    // The child fragment manager ties the pages to this fragment, and
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED.
    pager.adapter = object : FragmentPagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = pages.size
        override fun getItem(position: Int) = pages[position].second
        override fun getPageTitle(position: Int) = pages[position].first
    }
    // The tabs take their titles from the adapter's getPageTitle.
    fragment.requireView().requireViewById<TabLayout>(R.id.team_tabs).setupWithViewPager(pager)
}
