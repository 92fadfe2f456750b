/*
 * Holds the state of one search page. It runs tournament, player or team searches for the selected
 * organization and publishes loading, success or error into results, and it sends follow requests.
 * Callers set query and page before calling search. Network work runs on the io scheduler and
 * responses arrive on the main thread, where results is set. The search subscription is kept so
 * that a new search or clearing the model cancels the previous one.
 */
package com.norrinor.ui.search.page

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.models.SuccessResult
import com.norrinor.core.network.Resource
import com.norrinor.core.utils.AppState
import com.norrinor.network.ProManagerAPI
import com.norrinor.ui.search.SearchType
import eu.davidea.flexibleadapter.items.IFlexible
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchPageViewModel(private val api: ProManagerAPI, val appState: AppState) : ViewModel() {

    /**
     * search reads these on each call, so changing them has no effect until search runs again.
     */
    var query = ""
    var page = 0

    val results: MutableLiveData<Resource<List<IFlexible<*>>>> = MutableLiveData()
    var searchState: MutableLiveData<SearchState> = MutableLiveData()
        private set
    private var searchSubscription: Subscription? = null

    companion object {
        enum class SearchState {
            WAITING_FOR_INPUT,
            NO_RESULT,
            SHOWING_RESULT
        }
    }

    init {
        searchState.value = SearchState.WAITING_FOR_INPUT
    }

    private fun setLoadingState() {
        results.value = Resource.loading()
    }

    private fun onSearchSuccess(result: List<IFlexible<*>>?) {
        // A null list is treated like a failure, so observers see an error instead of an empty
        // success.
        if (result == null) {
            results.value = Resource.error("Error")
        } else {
            results.value = Resource.success(result)
        }
    }

    private fun onSearchError(t: Throwable?) {
        results.value = Resource.error("Error")
    }

    /**
     * Only tournaments and teams can be followed. PLAYER does nothing.
     */
    fun follow(searchType: SearchType, id: Int) {
        when (searchType) {
            SearchType.TOURNAMENT -> {
                api.followEntity(ProManagerAPI.FollowEntityType.TOURNAMENT, id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result -> onFollowSuccess(result) }, { t -> onFollowError(t) })
            }
            SearchType.TEAM -> {
                api.followTeam(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onFollowTeamSuccess(it) }, { t -> onFollowTeamError(t) })
            }
            else -> Unit
        }
    }

    // The follow results are ignored
    private fun onFollowSuccess(result: SuccessResult) {
    }

    private fun onFollowError(t: Throwable) {
    }

    private fun onFollowTeamSuccess(result: Void?) {
    }

    private fun onFollowTeamError(t: Throwable) {
    }

    /**
     * Each call cancels the request still running, so results holds the latest search's response.
     */
    fun search(searchType: SearchType) {
        // The organization is read on every call, so changing the selected organization applies to
        // the next search.
        val organizationId = appState.selectedOrganizationId()
        val observable = when (searchType) {
            SearchType.TOURNAMENT -> api.searchTournament(organizationId, query, page)
            SearchType.PLAYER -> api.searchPlayer(organizationId, query, page)
            SearchType.TEAM -> api.searchTeam(organizationId, query, page)
        }
        searchSubscription?.unsubscribe()
        // Loading is set through doOnSubscribe, which runs on the caller's thread before the
        // switch to io. search must therefore be called on the main thread, where LiveData.value
        // may be set.
        searchSubscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { setLoadingState() }
            .subscribe(
                { result -> onSearchSuccess(result) },
                { t -> onSearchError(t) }
            )
    }

    /**
     * Stops a pending search so its callbacks do not run after the model is cleared.
     */
    override fun onCleared() {
        searchSubscription?.unsubscribe()
    }
}
