/*
 * Drives the admin team list from AdminTeamListViewModel: teamsLiveData sets the progress bar, the
 * rows and a status message. A row tap travels through the view model's teamSelectedEvent back
 * into openTeam, which adds a TeamCareerFragment over the list. The view model must be created and
 * injected in onCreate before the view observes it.
 */
package com.norrinor.ui.admin.team.list

import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.Team
import com.norrinor.core.network.Resource
import com.norrinor.core.network.Status
import com.norrinor.forzapescaraleague.R
import com.norrinor.ui.team.TeamCareerFragmentBuilder

/**
 * The selected organization's teams, for a user who may manage them (FragmentActivity's
 * FRAGMENT_TEAMS_ADMIN_LIST): loading, the list or an error; a tap opens the team's page.
 */
class AdminTeamsListFragment : Fragment() {

    private lateinit var viewModel: AdminTeamListViewModel
    /**
     * Clicks don't open the team directly: they go through teamSelectedEvent, whose observer calls
     * openTeam. The lambda reads viewModel at tap time, after onCreate has set it.
     */
    private val adapter = AdminTeamsListAdapter { holder, team -> viewModel.teamSelectedEvent.setValue(Pair(holder, team)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its loaded teams survive a configuration
        // change. Injection runs again on every onCreate.
        viewModel = ViewModelProviders.of(this).get(AdminTeamListViewModel::class.java)
        (requireActivity().application as NorrinorApp).appComponent.inject(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_admin_teams_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.admin_teams_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter

        // Observing with the view's lifecycle drops these observers when the view is destroyed, so
        // a rebuilt view doesn't gather extra ones.
        viewModel.teamsLiveData.observe(viewLifecycleOwner, Observer { showTeams(it) })
        viewModel.teamSelectedEvent.observe(viewLifecycleOwner, Observer { openTeam(it.first, it.second) })

        // Loads only once: a kept view model that already holds any value, loading included, isn't
        // asked again.
        if (viewModel.teamsLiveData.value == null) viewModel.loadTeams()
    }

    private fun showTeams(resource: Resource<List<Team>>?) {
        val view = view ?: return
        val progress = view.findViewById<ProgressBar>(R.id.admin_teams_progress)
        val message = view.findViewById<TextView>(R.id.admin_teams_message)
        // A null resource, or one without data, gives an empty list and clears the rows.
        val teams = resource?.data.orEmpty()
        progress.visibility = if (resource?.status == Status.LOADING) View.VISIBLE else View.GONE
        adapter.setTeams(teams)
        // Example: SUCCESS with no teams shows the empty text, while LOADING, or SUCCESS with
        // teams, clears the message.
        when {
            resource?.status == Status.ERROR -> message.setText(R.string.admin_teams_error)
            resource?.status == Status.SUCCESS && teams.isEmpty() -> message.setText(R.string.admin_teams_empty)
            else -> message.text = null
        }
        message.visibility = if (message.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The team's page, its badge moving from the row with [DetailsTransition]. */
    private fun openTeam(holder: AdminTeamsListAdapter.AdminTeamListViewHolder, team: Team) {
        val f = TeamCareerFragmentBuilder().teamId(team.id).build()
        f.sharedElementEnterTransition = DetailsTransition()
        f.enterTransition = Fade()
        f.exitTransition = Fade()
        f.sharedElementReturnTransition = DetailsTransition()

        // The badge is matched to the view named "userImage" in the team page. Using add keeps the
        // list below that page, and the back stack entry lets back remove it.
        requireActivity().supportFragmentManager.beginTransaction()
                .addSharedElement(holder.teamImage, "userImage")
                .add(R.id.fragment_box, f)
                .addToBackStack(null)
                .commit()
    }
}
