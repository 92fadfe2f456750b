/*
 * Serves the tournaments of one league to a paged list, one API page at a time, using page numbers
 * as keys starting at 0. The first load asks for page 0 and reports 0 as the current key and 1 as
 * the next; each later load asks for params.key and reports key + 1 as the next. Load progress is
 * posted to two LiveData fields: initialState for the first page only, and pageState for every
 * page. A failed load stores a closure that repeats it, and retry() runs that closure once.
 */
package com.norrinor.ui.tournament.list

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.NetworkState
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.ProManagerAPI
import java.util.concurrent.Executors

class TournamentsDataSource(private val api: ProManagerAPI,
                            private val leagueId: Int,
                            private val listType: TournamentListType?) : PageKeyedDataSource<Int, Tournament>() {

    /**
     * Holds only the most recent failed load; a success clears it, so retry() then does nothing.
     */
    private var retryAction: (() -> Unit)? = null

    /**
     * Only later pages post loading here, but both first and later loads post success and error.
     */
    val pageState: MutableLiveData<NetworkState> = MutableLiveData()
    val initialState: MutableLiveData<NetworkState> = MutableLiveData()

    ///////////////////////////////////////////////////////////////////////////
    // AFTER
    ///////////////////////////////////////////////////////////////////////////

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Tournament>
    ) {
        // there is no before page
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Tournament>
    ) {
        // Later pages ask for the same list type as the first one.
        api.getTournamentList(leagueId, params.key, listType)
            .doOnSubscribe { showAfterLoading() }
            .subscribe(
                { onAfterLoaded(callback, params, it) },
                { onAfterError(params, callback, it) }
            )
    }

    private fun showAfterLoading() {
        pageState.postValue(NetworkState.loading())
    }

    private fun onAfterLoaded(
        callback: LoadCallback<Int, Tournament>, params: LoadParams<Int>,
        tournaments: List<Tournament>) {
        retryAction = null
        pageState.postValue(NetworkState.success())
        // The next key is one past the page just loaded, so after page 2 the next loadAfter asks
        // for page 3.
        callback.onResult(tournaments, params.key + 1)
    }

    private fun onAfterError(
        params: LoadParams<Int>, callback: LoadCallback<Int, Tournament>,
        throwable: Throwable
    ) {
        // The closure keeps the same params and callback, so a retry asks for the same page and
        // delivers its result to the same callback.
        retryAction = { loadAfter(params, callback) }
        pageState.postValue(NetworkState.error(R.string.network_error_occurred))
    }

    ///////////////////////////////////////////////////////////////////////////
    // INITIAL
    ///////////////////////////////////////////////////////////////////////////

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Tournament>
    ) {
        api.getTournamentList(leagueId, 0, listType)
            .doOnSubscribe { showInitialLoading() }
            .subscribe(
                { onInitialLoaded(callback, 0, it) },
                { onInitialError(params, callback, it) }
            )
    }

    private fun showInitialLoading() {
        initialState.postValue(NetworkState.loading())
    }

    private fun onInitialLoaded(
        callback: LoadInitialCallback<Int, Tournament>, key: Int,
        tournaments: List<Tournament>) {
        retryAction = null
        // Posting success to both fields lets observers of either one see the first page arrive.
        pageState.postValue(NetworkState.success())
        initialState.postValue(NetworkState.success())
        callback.onResult(tournaments, key, key + 1)
    }

    private fun onInitialError(
        params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Tournament>,
        throwable: Throwable
    ) {
        retryAction = { loadInitial(params, callback) }
        val state = NetworkState.error(R.string.network_error_occurred)
        pageState.postValue(state)
        initialState.postValue(state)
    }

    ///////////////////////////////////////////////////////////////////////////
    // UTIL
    ///////////////////////////////////////////////////////////////////////////

    fun retry() {
        val prevRetry = retryAction
        // Cleared before the load runs again, so a second retry() call cannot start it twice; if
        // the load fails again, its error handler sets the closure anew.
        retryAction = null
        prevRetry?.let {
            // The load is re-run on a new single-thread executor, off the caller's thread; the
            // executor is shut down once that load has run.
            Executors.newSingleThreadExecutor().apply { execute { it.invoke() }; shutdown() }
        }
    }
}
