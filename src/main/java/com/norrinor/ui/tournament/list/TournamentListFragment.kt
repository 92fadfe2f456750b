/*
 * Shows one paged list of tournaments inside a pull-to-refresh list, either followed or suggested
 * depending on the type passed in its arguments. Once the view exists, it injects the view-model
 * factory, builds the adapter and registers observers on the view model's streams. Only after that
 * does it set the list type, which starts loading. Adapter callbacks send retry and follow back to
 * the view model, and a tap opens the tournament screen.
 */
package com.norrinor.ui.tournament.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.norrinor.activity.FragmentActivity
import com.norrinor.application.NorrinorApp
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.NetworkState
import com.norrinor.forzapescaraleague.R
import com.norrinor.proclub.extensions.visibilityFor
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject

class TournamentListFragment : Fragment() {

    companion object {

        /**
         * The type is stored as a Serializable argument under the same key that onViewCreated
         * reads back, so a fragment re-created by the system keeps its list type.
         */
        fun newInstance(listType: TournamentListType): TournamentListFragment {
            return TournamentListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("TOURNAMENT_LIST_TYPE", listType)
                }
            }
        }
    }

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private lateinit var viewModel: TournamentListViewModel

    private lateinit var adapter: TournamentAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_swipe_rw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection has to finish before the ViewModel lookup below, which reads factory; nothing
        // is injected when activity is null.
        activity?.let {
            DaggerTournamentListComponent.builder()
                .appComponent((it.application as NorrinorApp).appComponent)
                .build().inject(this)
        }

        // The view model is scoped to this fragment, so a recreated view gets the same instance
        // back, along with its loaded list.
        viewModel = ViewModelProviders.of(this, factory).get(TournamentListViewModel::class.java)

        viewModel.snackbarMessage.observe(this, Observer(this::showSnackbar))

        initAdapter()
        initSwipeRefresh()

        // This is set last so every observer is already in place. The view model refetches only
        // when the type changes, so a recreated view does not reload; a missing argument gives
        // null, which equals the initial value and starts nothing.
        viewModel.listType = (arguments?.getSerializable("TOURNAMENT_LIST_TYPE")) as? TournamentListType
    }

    private fun initAdapter() {
        adapter = TournamentAdapter(
            glide = Glide.with(this),
            retryCallback = { viewModel.retry() },
            onClickCallback = this::onTourneyClick,
            onFollowCallback = { id, name -> viewModel.followTournament(id, name) }
        )
        // Inside with, adapter names the RecyclerView's property, so the fragment's field must be
        // reached through the qualified this.
        with(requireView().findViewById<RecyclerView>(com.norrinor.R.id.recyclerViewId)) {
            layoutManager =
                LinearLayoutManager(context)
            adapter = this@TournamentListFragment.adapter
        }
        viewModel.pagedList.observe(this, Observer(this::updateList))
        viewModel.networkState.observe(this, Observer(this::onNetworkStateChanged))
    }

    private fun initSwipeRefresh() {
        viewModel.refreshState.observe(this, Observer(this::updateRefreshing))
        // A pull calls the view model's refresh, which invalidates the current data source so
        // paging loads again.
        requireView().findViewById<SwipeRefreshLayout>(com.norrinor.R.id.swipe_refresh_id)
            .setOnRefreshListener(this@TournamentListFragment::onRefresh)
    }

    private fun updateList(list: PagedList<Tournament>) {
        // The empty state is judged from the adapter count once the list is committed: a list that
        // replaces another (a refresh) is diffed off the main thread, and until then the adapter
        // still counts the old one.
        adapter.submitList(list) { if (view != null) updateEmptyState(adapter.itemCount == 0) }
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        // The empty panel's visibility follows isEmpty through the visibilityFor extension; the
        // image and text are filled in only when the panel is shown.
        requireView().findViewById<RelativeLayout>(com.norrinor.R.id.empty_state_id).visibility = isEmpty.visibilityFor()
        if (isEmpty) {
            Glide.with(this).load(R.drawable.es_genericcont)
                .into(requireView().findViewById<ImageView>(com.norrinor.R.id.empty_iv_id))
            requireView().findViewById<TextView>(com.norrinor.R.id.empty_tv_id).text =
                getString(R.string.org_no_tournaments_ph)
        } else {
            Glide.with(this).clear(requireView().findViewById<View>(com.norrinor.R.id.empty_iv_id))
        }
    }

    private fun onNetworkStateChanged(networkState: NetworkState) {
        adapter.setNetworkState(networkState)
    }

    private fun updateRefreshing(networkState: NetworkState) {
        // Only the refresh state drives the spinner: LOADING shows it, and any other state hides
        // it.
        requireView().findViewById<SwipeRefreshLayout>(com.norrinor.R.id.swipe_refresh_id).isRefreshing =
            networkState == NetworkState.LOADING
    }

    private fun onRefresh() {
        viewModel.refresh()
    }

    private fun onTourneyClick(tournamentId: Int) {
        val intent = Intent(context, FragmentActivity::class.java)
        intent.putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT)
        intent.putExtra("TOURNAMENT_ID", tournamentId)
        startActivity(intent)
    }

    private fun showSnackbar(event: Pair<Int, Collection<Any>>?) {
        event?.let { (msgResource, args) ->
            val context = context ?: return
            // The text is the resource string, a space, then the first argument; for a follow,
            // args holds just the tournament name. String.format ignores any extra arguments.
            Snackbar.make(
                requireView().findViewById<View>(com.norrinor.R.id.root_container),
                String.format("%s %s", getString(msgResource), *args.toTypedArray()), Snackbar.LENGTH_SHORT
            )
                .setAction(android.R.string.ok) { }
                .setActionTextColor(ContextCompat.getColor(context, R.color.green_md_500))
                .show()
        }
    }
}
