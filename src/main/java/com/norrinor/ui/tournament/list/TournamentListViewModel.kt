/*
 * Holds the paging pipeline for one tournament list. Setting listType builds a data source factory
 * and a Listing that bundles the paged list, its two state streams and the refresh and retry
 * actions. The public streams are switchMaps over listing, so observers attached once always
 * follow whichever Listing is current. refresh, retry and followTournament are the actions the
 * fragment calls.
 */
package com.norrinor.ui.tournament.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.Listing
import com.norrinor.core.network.NetworkState
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SnackbarMessage
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.ProManagerAPI
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.properties.Delegates

class TournamentListViewModel(
    private val proManagerAPI: ProManagerAPI,
    private val appState: AppState
) : ViewModel() {

    // Input
    var listType: TournamentListType? by Delegates.observable(null) { _, oldValue, newValue ->
        if (newValue != oldValue) fetchTournaments()
    }

    // Output
    private val listing = MutableLiveData<Listing<Tournament>>()

    /**
     * Each new Listing moves these streams onto its own sources and drops the previous ones.
     */
    val pagedList: LiveData<PagedList<Tournament>> = Transformations.switchMap(listing, extractPagedList)
    val networkState: LiveData<NetworkState> = Transformations.switchMap(listing, extractNetworkState)
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(listing, extractRefreshState)
    val snackbarMessage = SnackbarMessage()

    /**
     * Runs only from the listType delegate when the value changes. Each run captures the
     * organization selected at that moment, so a later change of organization takes effect only on
     * a new fetch.
     */
    private fun fetchTournaments() {

        val dataSourceFactory =
            TournamentsDataSourceFactory(proManagerAPI, appState.selectedOrganizationId(), listType)

        // Pages hold 20 items; all other settings keep the Paging defaults.
        val pagedListConfig = PagedList.Config.Builder()
            .setPageSize(20)
            .build()

        val pagedListData: LiveData<PagedList<Tournament>> = LivePagedListBuilder(dataSourceFactory, pagedListConfig)
            .build()

        // The factory publishes each data source it creates, so after an invalidate these streams
        // follow the newest one. initialState drives the pull-to-refresh spinner, and pageState
        // goes to the adapter.
        val refreshState: LiveData<NetworkState> =
            Transformations.switchMap(dataSourceFactory.sourceLiveData, extractSourceRefreshState)

        val networkState: LiveData<NetworkState> =
            Transformations.switchMap(dataSourceFactory.sourceLiveData, extractSourceNetworkState)

        // refresh and retry act on whichever source is current and do nothing before a source has
        // been created.
        listing.value = Listing(
            pagedList = pagedListData,
            networkState = networkState,
            refreshState = refreshState,
            refresh = { dataSourceFactory.sourceLiveData.value?.invalidate() },
            retry = { dataSourceFactory.sourceLiveData.value?.retry() }
        )
    }

    /**
     * Does nothing before the first fetch, while listing has no value.
     */
    fun retry() {
        listing.value?.retry?.invoke()
    }

    fun refresh() {
        listing.value?.refresh?.invoke()
    }

    /**
     * The call runs on the IO scheduler and delivers its result on the main thread. Success posts
     * the string resource and name for the snackbar; a failure shows nothing.
     */
    fun followTournament(id: Int, name: String) {
        proManagerAPI.followEntity(ProManagerAPI.FollowEntityType.TOURNAMENT, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                snackbarMessage.value = Pair(R.string.gl_you_follow, listOf(name))
            }, { })
    }

    companion object {

        private val extractPagedList: (Listing<Tournament>) -> LiveData<PagedList<Tournament>> =
            Listing<Tournament>::pagedList

        private val extractNetworkState: (Listing<Tournament>) -> LiveData<NetworkState> =
            Listing<Tournament>::networkState

        private val extractRefreshState: (Listing<Tournament>) -> LiveData<NetworkState> =
            Listing<Tournament>::refreshState

        private val extractSourceRefreshState: (TournamentsDataSource) -> LiveData<NetworkState> =
            TournamentsDataSource::initialState

        private val extractSourceNetworkState: (TournamentsDataSource) -> LiveData<NetworkState> =
            TournamentsDataSource::pageState
    }
}
