/*
 * Shows one page of search results for a single SearchType and lets the user open or follow a
 * result. A query enters through search() and more pages through onLoadMore(); both record the
 * page on SearchPageViewModel and ask it to search. The view model's results LiveData feeds
 * handleResourceState, which fills or extends the adapter and sets searchState, and searchState in
 * turn drives updateSearchState, which switches between the result list and the message layout.
 * viewModel is only assigned in onActivityCreated, so search() and the adapter callbacks must not
 * run before that.
 */
package com.norrinor.ui.search.page

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinor.R
import com.norrinor.application.NorrinorApp
import com.norrinor.core.di.Navigator
import com.norrinor.core.extensions.highlightMatch
import com.norrinor.core.network.Resource
import com.norrinor.core.network.Status
import com.norrinor.core.ui.items.ProgressItem
import com.norrinor.extensions.isOrganizationFlavor
import com.norrinor.fragment.TournamentHomeFragment
import com.norrinor.network.resultModels.search.PlayerSearch
import com.norrinor.network.resultModels.search.TeamSearch
import com.norrinor.network.resultModels.search.TournamentSearch
import com.norrinor.proclub.extensions.hideKeyboard
import com.norrinor.ui.admin.team.list.DetailsTransition
import com.norrinor.ui.player.PlayerCareerFragmentBuilder
import com.norrinor.ui.search.DaggerSearchComponent
import com.norrinor.ui.search.SearchType
import com.norrinor.ui.search.page.SearchPageViewModel.Companion.SearchState
import com.norrinor.ui.team.TeamCareerFragmentBuilder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import org.parceler.Parcels

class SearchPageFragment : Fragment(), FlexibleAdapter.OnItemClickListener, FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Read back from the fragment arguments in onCreate; it decides which item class the click
     * handlers expect and what the view model searches for.
     */
    private lateinit var searchType : SearchType
    private lateinit var viewModel: SearchPageViewModel
    /**
     * Filled by graph.inject in onCreate and first used in onActivityCreated to build the view
     * model.
     */
    @Inject lateinit var factory: ViewModelProvider.Factory
    /**
     * Stays null if there is no context during onCreate, in which case the change-organization
     * button does nothing.
     */
    private var navigator: Navigator? = null
    /**
     * Starts with no items; passing this as the listener lets FlexibleAdapter call the fragment's
     * click, long-click and endless-scroll callbacks.
     */
    private val adapter = FlexibleAdapter<IFlexible<*>>(null, this)


    companion object {
        // Wraps the type with Parceler under "SEARCH_TYPE", the same key onCreate unwraps, so a
        // fragment built any other way has no searchType.
        fun newInstance(searchType: SearchType): SearchPageFragment {
            val f = SearchPageFragment()
            val args = Bundle()
            args.putParcelable("SEARCH_TYPE", Parcels.wrap(searchType))
            f.arguments = args
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before onActivityCreated reads factory; the cast assumes the host
        // activity is an AppCompatActivity whose application is NorrinorApp.
        val builder =  DaggerSearchComponent.builder()
        val app = (activity as AppCompatActivity).application as NorrinorApp
        val graph = builder.appComponent(app.appComponent).build()
        graph.inject(this)

        val bundle = arguments
        searchType = Parcels.unwrap<SearchType>(bundle?.getParcelable<Parcelable>("SEARCH_TYPE"))

        context?.let {
            navigator = Navigator(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_search_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh starts disabled; setLoading turns it on only while a request is running.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        // The ProgressItem is the footer shown while onLoadMore fetches the next page.
        adapter.setEndlessScrollListener(this, ProgressItem())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.contentView)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)


        // Tapping the message area only dismisses the keyboard.
        requireView().findViewById<LinearLayout>(R.id.errorLayout).setOnClickListener {
            hideErrorLayout(it)
        }

    }

    /**
     * Repeating the current query sends nothing, for example "abc" typed twice makes one request.
     * Page 0 tells handleResourceState to replace the list rather than append to it.
     */
    fun search(query: String) {
        if (query == viewModel.query) return
        viewModel.query = query
        viewModel.page = 0
        viewModel.search(searchType)
    }

    /**
     * Moves to the next page, for example from 0 to 1; if that page comes back empty,
     * handleResourceState steps the page back.
     */
    override fun onLoadMore(lastPosition: Int, currentPage: Int) {
        viewModel.page++
        viewModel.search(searchType)
    }

    override fun noMoreLoad(newItemsSize: Int) {

    }

    /**
     * Returns false when the tapped item is not of the class expected for searchType, such as the
     * progress footer; otherwise it adds the detail fragment into the host's fragment_box and
     * returns true.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        requireView().findViewById<View>(R.id.contentView).hideKeyboard()

        // If the host is not this activity class, every chained call below is skipped, yet the
        // branch still returns true.
        val hostActivity = activity as? com.norrinor.activity.FragmentActivity

        return when (searchType) {
            SearchType.PLAYER -> {
                val item = adapter.getItem(position)

                val player = item as? PlayerSearch ?: return false

                val f = PlayerCareerFragmentBuilder().playerId(player.id.toInt()).build()

                // The shared-element and fade transitions are only set on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    f.setSharedElementEnterTransition(DetailsTransition())
                    f.setEnterTransition(Fade())
                    f.setExitTransition(Fade())
                    f.setSharedElementReturnTransition(DetailsTransition())
                }

                // The row's image becomes the shared element named "playerImage"; the cast assumes
                // the row at this position is still bound to a PlayerSearch.ViewHolder.
                val vh = requireView().findViewById<RecyclerView>(R.id.contentView).findViewHolderForAdapterPosition(position) as PlayerSearch.ViewHolder

                // add keeps the search page under the detail screen, and addToBackStack lets Back
                // return to it.
                hostActivity?.supportFragmentManager?.beginTransaction()?.addSharedElement(vh.playerImage, "playerImage")?.add(R.id.fragment_box, f)?.addToBackStack(null)?.commit()
                return true
            }
            SearchType.TOURNAMENT -> {
                val item = adapter.getItem(position)

                val tournament = item as? TournamentSearch ?: return false


                val f = TournamentHomeFragment()
                val b = Bundle()
                // The tournament screen takes its id as an Int under "TOURNAMENT_ID", so tid is
                // narrowed with toInt().
                b.putInt("TOURNAMENT_ID", tournament.tid.toInt())
                f.arguments = b

                hostActivity?.supportFragmentManager?.beginTransaction()?.add(R.id.fragment_box, f)?.addToBackStack(null)?.commit()

                return true
            }
            SearchType.TEAM -> {

                val item = adapter.getItem(position)

                val team = item as? TeamSearch ?: return false

                val f = TeamCareerFragmentBuilder().teamId(team.id).build()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    f.setSharedElementEnterTransition(DetailsTransition())
                    f.setEnterTransition(Fade())
                    f.setExitTransition(Fade())
                    f.setSharedElementReturnTransition(DetailsTransition())
                }


                val vh = requireView().findViewById<RecyclerView>(R.id.contentView).findViewHolderForAdapterPosition(position) as TeamSearch.ViewHolder

                // Team rows use the transition name "userImage" for their image, not
                // "playerImage".
                vh.teamImage.let { hostActivity?.supportFragmentManager?.beginTransaction()?.addSharedElement(it, "userImage")?.add(R.id.fragment_box, f)?.addToBackStack(null)?.commit() }
                return true
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both observers are bound to viewLifecycleOwner, so updates stop while the view is
        // destroyed.
        viewModel = ViewModelProviders.of(this, factory).get(SearchPageViewModel::class.java)
        viewModel.results.observe(viewLifecycleOwner, Observer { handleResourceState(it) })
        viewModel.searchState.observe(viewLifecycleOwner, Observer { updateSearchState(it) })
    }

    /**
     * A long press follows a tournament or a team through the view model; player rows and items of
     * any other class are ignored.
     */
    override fun onItemLongClick(position: Int) {

        when (searchType) {
            SearchType.TOURNAMENT -> {
                val item = adapter.getItem(position)

                val tournament = item as? TournamentSearch ?: return

                viewModel.follow(SearchType.TOURNAMENT, tournament.tid.toInt())
            }
            SearchType.TEAM -> {
                val item = adapter.getItem(position)

                val team = item as? TeamSearch ?: return

                viewModel.follow(SearchType.TEAM, team.id)
            }
            else -> {}
        }

    }

    /**
     * Turns each search Resource into adapter and screen changes; a null resource is ignored.
     */
    private fun handleResourceState(resource : Resource<*>?) {

        if (resource == null) return

        when(resource.status) {
            Status.LOADING -> {
                // The list stays visible during loading so the refresh spinner can be seen.
                viewModel.searchState.setValue(SearchState.SHOWING_RESULT)
                setLoading(true)
            }
            Status.SUCCESS -> {
                setLoading(false)
                viewModel.searchState.setValue(SearchState.SHOWING_RESULT)
                // An empty first page switches to the no-result screen. An empty later page falls
                // through so the load-more below can finish.
                if (resource.data == null || (resource.data as List<IFlexible<*>>).isNullOrEmpty()) {
                    if (viewModel.page == 0) {
                        viewModel.searchState.setValue(SearchState.NO_RESULT)
                        return
                    }
                }

                val items = resource.data as List<IFlexible<*>>? ?: return

                var index = 0

                // Every returned item is enabled before it reaches the adapter.
                while (index < items.size) {
                    items[index].setEnabled(true)
                    index++
                }
                // Page 0 replaces the whole data set; later pages are appended through
                // onLoadMoreComplete, which also removes the progress footer.
                if (viewModel.page == 0) {
                    adapter.updateDataSet(items)
                } else {
                    // For example, if page 2 returns nothing, page goes back to 1, so the next
                    // scroll asks for page 2 again.
                    if (items.isEmpty()) viewModel.page--
                    adapter.onLoadMoreComplete(items)
                }
            }
            // Any error shows the no-result screen, whatever the page. The spinner and a running
            // load-more end, and the query is forgotten, so searching it again runs it.
            Status.ERROR -> {
                setLoading(false)
                if (viewModel.page > 0) adapter.onLoadMoreComplete(null)
                viewModel.query = ""
                viewModel.searchState.setValue(SearchState.NO_RESULT)
            }
            else -> {  }
        }

    }

    /**
     * Shows either the result list or the message layout, and sets which message views are visible
     * and what they say.
     */
    private fun updateSearchState(state: SearchState?) {
        when(state) {
            SearchState.WAITING_FOR_INPUT -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
                    it.visibility = View.GONE
                }

                requireView().findViewById<LinearLayout>(R.id.errorLayout).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.errorTitle).let {
                    it.visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.errorMessage).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.errorMessage).let {
                    // The prompt asks for at least 3 characters, the number formatted into the
                    // string.
                    it.text = String.format(getString(R.string.search_min_characters_message), 3)
                }

                requireView().findViewById<Button>(R.id.errorButton).let {
                    it.visibility = View.GONE
                }
            }
            SearchState.NO_RESULT -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
                    it.visibility = View.GONE
                }

                requireView().findViewById<LinearLayout>(R.id.errorLayout).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.errorTitle).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.errorMessage).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<Button>(R.id.errorButton).let {
                    it.visibility = View.VISIBLE
                }

                // With a selected organization in the organization flavor, the title names that
                // organization, the name is highlighted, and the button offers to switch
                // organization.
                val org = viewModel.appState.selectedOrganization()
                if (org != null && isOrganizationFlavor()) {
                    requireView().findViewById<TextView>(R.id.errorTitle).text = getString(R.string.no_search_results_org, org.name).highlightMatch(
                        org.name
                    )
                    requireView().findViewById<TextView>(R.id.errorMessage).text =
                        getString(R.string.search_suggest_switch_org)
                    requireView().findViewById<Button>(R.id.errorButton).text = getString(R.string.change_org)
                    requireView().findViewById<Button>(R.id.errorButton).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.errorButton).setOnClickListener { navigateToChangeOrg(it) }
                } else {
                    // Without an organization, only the generic title stays; the message is
                    // blanked and the button hidden.
                    requireView().findViewById<TextView>(R.id.errorTitle).let {
                        it.text = getString(R.string.no_search_results)
                    }

                    requireView().findViewById<TextView>(R.id.errorMessage).let {
                        it.text = ""
                    }

                    requireView().findViewById<Button>(R.id.errorButton).let {
                        it.visibility = View.GONE
                    }
                }
            }
            SearchState.SHOWING_RESULT -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
                    it.visibility = View.VISIBLE
                }

                requireView().findViewById<LinearLayout>(R.id.errorLayout).let {
                    it.visibility = View.GONE
                }
            }
            null -> {}
        }
    }

    /**
     * Opens the organization chooser for the host activity; nothing happens while navigator is
     * null.
     */
    private fun navigateToChangeOrg(view: View) {
        navigator?.navigateToOrganizationChooser(
            activity
        )
    }

    private fun hideErrorLayout(view: View) {
        requireView().findViewById<View>(R.id.errorLayout).hideKeyboard()
    }


    /**
     * Enabling and refreshing move together, so the pull gesture is available only while a request
     * runs and is disabled again when it ends.
     */
    private fun setLoading(isLoading: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = isLoading
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = isLoading
    }
}
