/*
 * Screen for searching organizations and managing the followed ones, driven entirely by
 * OrganizationSearchViewModel. In onResume, debounced text from the search field switches the view
 * model between SEARCH and MANAGE state and starts either a search or a favourites load. The
 * LiveData observers registered in onCreate turn results, state, messages, loading flags and
 * selection events into list updates, FAB visibility, snackbars and dialogs. Follow toggles come
 * back through adapter callbacks; unfollowing always asks for confirmation and is refused for the
 * last followed organization. Injection must run before the navigator is used, and the text
 * subscription lives only between onResume and onPause.
 */
package com.norrinor.organizationchooser.search

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.extensions.hideKeyboard
import com.norrinor.core.network.Status
import com.norrinor.core.utils.DividerItemDecoration
import com.norrinor.organizationchooser.R
import com.norrinor.organizationchooser.detail.OrganizationDetailActivity
import com.norrinor.organizationchooser.di.DaggerOrganizationChooserComponent
import com.norrinor.organizationchooser.items.OrganizationAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.widget.RxTextView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OrganizationSearchActivity : AppCompatActivity() {

    private lateinit var viewModel: OrganizationSearchViewModel
    private lateinit var adapter: OrganizationAdapter
    private val layoutManager = LinearLayoutManager(this)
    /**
     * Lazy, so the dialog is built only when loading first turns true; the same indeterminate
     * instance is reused for every show and dismiss.
     */
    private val blockingLoader: ProgressDialog by lazy {
        ProgressDialog(this@OrganizationSearchActivity).apply {
            isIndeterminate = true
        }
    }

    /**
     * Filled by the Dagger inject call in onCreate and used by the FAB to leave the screen.
     */
    @Inject
    lateinit var navigator: Navigator

    /**
     * Kept so onPause can unsubscribe; each onResume replaces it with a new subscription.
     */
    private var searchSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_search)

        // Runs before any listener can touch navigator.
        DaggerOrganizationChooserComponent.builder()
            .commonComponent(CommonInjector.getComponent())
            .build().inject(this)

        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes.
        viewModel =
            ViewModelProviders.of(this)[OrganizationSearchViewModel::class.java]
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.search_organizations)
        }

        // In MANAGE state a followed organization is selected directly; in any other case, or for
        // an unfollowed one, its detail screen opens. For example, tapping a followed organization
        // during SEARCH opens its details.
        adapter = OrganizationAdapter(
            clickCallback = { org ->
                if (viewModel.state.value == OrganizationSearchViewModel.State.MANAGE && org.followed) {
                    viewModel.selectOrganization(this, org.id)
                } else {
                    startActivity(OrganizationDetailActivity.createIntent(this, org))
                }
            },
            followCallback = { organizationId, added ->
                if (added) {
                    viewModel.addFavourite(organizationId)
                    adapter.updateFollowState(organizationId, true)
                } else {

                    // The last followed organization cannot be removed
                    if (viewModel.appState.organizations.size == 1) {
                        AlertDialog.Builder(this)
                            .setMessage(R.string.last_organization_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                dialog.dismiss()
                                adapter.updateFollowState(organizationId, true)
                                // findViewHolderForAdapterPosition gives null when the row is off
                                // screen; then only the adapter state is restored and the row is
                                // redrawn from it later.
                                findViewById<RecyclerView>(R.id.recyclerView)
                                    .findViewHolderForAdapterPosition(
                                        adapter.findPositionById(organizationId)
                                    )
                                    ?.let { (it as? OrganizationAdapter.ViewHolder)?.setLiked(true) }
                            }
                            .show()
                        adapter.updateFollowState(organizationId, true)
                    } else {
                        // The favourite is removed only from the positive button; cancel restores
                        // the followed state in both the adapter and the visible row.
                        AlertDialog.Builder(this)
                            .setMessage(R.string.remove_organization_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.remove) { dialog, _ ->
                                viewModel.removeFavourite(organizationId)
                                adapter.updateFollowState(organizationId, false)
                                dialog.dismiss()
                            }
                            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                                adapter.updateFollowState(organizationId, true)
                                findViewById<RecyclerView>(R.id.recyclerView)
                                    .findViewHolderForAdapterPosition(
                                        adapter.findPositionById(organizationId)
                                    )
                                    ?.let { (it as? OrganizationAdapter.ViewHolder)?.setLiked(true) }
                            }
                            .show()
                    }
                }
            }
        )

        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = this@OrganizationSearchActivity.layoutManager
            setHasFixedSize(true)
            adapter = this@OrganizationSearchActivity.adapter
            addItemDecoration(DividerItemDecoration(context))
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .apply {
                // Disabled for gestures; it only serves as a progress spinner through
                // isRefreshing.
                isEnabled = false
            }

        findViewById<ImageView>(R.id.clearSearch)
            .setOnClickListener {
                // Clearing emits a text change, so after the debounce the empty text switches the
                // screen back to MANAGE and reloads favourites.
                findViewById<EditText>(R.id.searchInput).setText("")
            }

        findViewById<FloatingActionButton>(R.id.fab)
            .setOnClickListener {
                // Leaving is allowed only once at least one organization is followed; finish
                // removes this screen so back does not return to it.
                if (viewModel.appState.organizations.isNotEmpty()) {
                    navigator.navigateToSplashScreen(this@OrganizationSearchActivity)
                    finish()
                } else {
                    Snackbar.make(
                        findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                        R.string.error_no_organization_followed, Snackbar.LENGTH_LONG
                    ).show()
                }

            }

        viewModel.organizations.observe(this, Observer { result ->
            result?.let {
                // A null result is ignored.
                when (result.status) {

                    Status.LOADING -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .isRefreshing = true
                    }

                    Status.SUCCESS -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .isRefreshing = false

                        // Null or empty data both lead to the empty state, and the adapter is
                        // cleared so stale rows do not remain.
                        if (result.data?.isNotEmpty() == true) {
                            result.data?.let {
                                showEmptyState(false)
                                adapter.updateItems(it)
                            }
                        } else {
                            showEmptyState(true)
                            adapter.updateItems(emptyList())
                        }
                    }

                    Status.ERROR -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .isRefreshing = false
                        // The adapter keeps its old items; they are only hidden, because
                        // showEmptyState makes the list INVISIBLE.
                        showEmptyState(true)
                    }
                }
            }
        })

        viewModel.state.observe(this, Observer {
            when (it) {
                // The setup text set here is overwritten with the no-results text as soon as
                // showEmptyState runs.
                OrganizationSearchViewModel.State.SETUP -> {
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    findViewById<TextView>(R.id.emptyText).text = getString(R.string.setup_message)
                }

                // SEARCH reaches the else branch and leaves the FAB visibility as it was.
                OrganizationSearchViewModel.State.MANAGE -> {
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                }

                else -> Unit
            }
        })

        viewModel.snackbarMessage.observe(this, Observer {
            it?.let {
                // first is a string resource id and second a list of format arguments, spread into
                // the vararg of getString.
                val message = getString(it.first, *it.second.toTypedArray())
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG).show()
            }
        })

        // Null counts as false, so the dialog is dismissed.
        viewModel.loading.observe(this, Observer {
            if (it == true) {
                blockingLoader.show()
            } else {
                blockingLoader.dismiss()
            }
        })

        viewModel.selectionEvent.observe(this, Observer {
            it?.let {
                // first is the organization id passed to selectOrganization, and second is the
                // name shown in quotes in the message.
                AlertDialog.Builder(this)
                    .setTitle(R.string.selection_dialog_title)
                    .setMessage(
                        "${getString(R.string.selection_dialog_message, "\"" +
                                it.second + "\"")}\n\n${getString(R.string.selection_dialog_note)}"
                    )
                    .setPositiveButton(R.string.select) { _, _ ->
                        viewModel.selectOrganization(this, it.first)
                    }
                    .setNeutralButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishes without consuming the event; the result of super is still returned.
            android.R.id.home -> {
                hideKeyboard()
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The 400 ms debounce waits for a pause in typing. RxBinding also emits the current text
        // on subscribe, so resuming re-runs the search or favourites load. observeOn brings
        // results back to the main thread, where the LiveData state is set.
        searchSubscription = RxTextView.textChanges(findViewById<EditText>(R.id.searchInput))
            .debounce(400, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ text ->

               // Search only from three characters on, otherwise show the followed organizations
               if (text.length > 2) {
                   viewModel.state.value = OrganizationSearchViewModel.State.SEARCH
                   viewModel.searchOrganizations(text.toString())
               } else {
                   viewModel.state.value = OrganizationSearchViewModel.State.MANAGE
                   viewModel.loadFavourites()
               }

            }, {
               // An error is only printed, and the subscription stops emitting until the next
               // onResume.
               it.printStackTrace()
            })
        // Runs on every resume, so changes made on other screens, such as the detail screen, are
        // reflected.
        viewModel.refreshFavourites()
    }

    override fun onPause() {
        // Unsubscribing before super stops debounced text events from reaching the view model
        // while paused.
        searchSubscription?.unsubscribe()
        super.onPause()
    }

    private fun showEmptyState(isEmpty: Boolean) {
        // The text is reset on every call, replacing any setup message.
        findViewById<TextView>(R.id.emptyText).text = getString(R.string.no_organizations_found)
        findViewById<TextView>(R.id.emptyText).visibility = if (isEmpty) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list's layout space while the empty text shows.
        findViewById<RecyclerView>(R.id.recyclerView)
            .visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
    }
}
