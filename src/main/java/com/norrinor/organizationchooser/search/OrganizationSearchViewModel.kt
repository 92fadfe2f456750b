/*
 * Backs the organization chooser screen by loading favourite organizations or search results
 * through the injected API and publishing them on organizations as Resource values. Alongside them
 * it publishes a SETUP or MANAGE state, a loading flag, snackbar messages and a selection event.
 * Every request subscribes on the io scheduler and delivers on the main thread, so callbacks set
 * LiveData values directly. After a favourite is added or removed, refreshFavourites updates only
 * the shared appState list and leaves organizations alone, so a screen showing search results
 * keeps them. Organization names for messages are read from whatever list organizations holds at
 * that moment.
 */
package com.norrinor.organizationchooser.search

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Organization
import com.norrinor.core.network.Resource
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SingleLiveEvent
import com.norrinor.core.utils.livedata.SnackbarMessage
import com.norrinor.organizationchooser.R
import com.norrinor.organizationchooser.di.DaggerOrganizationChooserComponent
import com.norrinor.organizationchooser.network.OrgChooserAPI
import javax.inject.Inject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OrganizationSearchViewModel : ViewModel() {

    /**
     * SETUP is chosen when loadFavourites gets an empty list back; MANAGE is set at construction
     * and for any other favourites result.
     */
    enum class State {
        SETUP, MANAGE, SEARCH
    }

    @Inject
    lateinit var orgChooserAPI: OrgChooserAPI
    /**
     * Holds either the favourites or the latest search results, whichever request finished last;
     * removeFavourite and addFavourite look up names in this list.
     */
    val organizations = MutableLiveData<Resource<List<Organization>>>()
    val state = MutableLiveData<State>()
    val snackbarMessage = SnackbarMessage()

    @Inject
    lateinit var appState: AppState
    @Inject
    lateinit var navigator: Navigator

    val loading = MutableLiveData<Boolean>()
    val selectionEvent = SingleLiveEvent<Pair<Int, String>>()

    init {

        // Injection has to finish before any method runs, because orgChooserAPI, appState and
        // navigator are lateinit and throw if read before assignment.
        DaggerOrganizationChooserComponent
                .builder()
                .commonComponent(CommonInjector.getComponent())
                .build()
                .inject(this)

        state.value = State.MANAGE
    }

    fun loadFavourites() {

        orgChooserAPI.getFavouriteOrganizations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            organizations.value = Resource.success(it)
                            // toMutableList gives appState its own mutable copy rather than the
                            // delivered list.
                            it?.run { appState.organizations = it.toMutableList() }
                            // A null list keeps MANAGE, because null?.isEmpty() == true is false;
                            // only a non-null empty list switches to SETUP.
                            state.value = if (it?.isEmpty() == true) State.SETUP else State.MANAGE
                        },
                        { organizations.value = Resource.error("Error") }
                )
    }

    fun selectOrganization(activity: Activity, organizationId: Int) {

        appState.setSelectedOrganizationId(organizationId)
        navigator.navigateToSplashScreen(activity, true)
    }

    fun removeFavourite(organizationId: Int) {

        orgChooserAPI.removeFavouriteOrganization(organizationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {

                            // The name is read before refreshFavourites runs and is empty when the
                            // id is not in the current list. For example, removing id 7 while
                            // organizations holds {7, "A"} gives Pair(favourite_removed, ["A"]). A
                            // failure is only printed, so no snackbar appears.
                            snackbarMessage.value =
                                    Pair(
                                            R.string.favourite_removed,
                                            listOf((organizations.value?.data?.firstOrNull { it.id == organizationId })?.name ?: "")
                                    )

                            refreshFavourites()
                        },
                        { e -> e.printStackTrace() }
                )
    }

    fun searchOrganizations(filter: String) {

        // doOnSubscribe runs when subscribe is called, on the calling thread, so this has to be
        // called on the main thread for the direct Resource.loading() assignment.
        orgChooserAPI.searchOrganization(filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        { organizations.value = Resource.loading() }
                )
                .subscribe(
                        { organizations.value = Resource.success(it) },
                        { organizations.value = Resource.error("Error") }
                )
    }

    /**
     * Failures are swallowed, leaving appState.organizations as it was.
     */
    fun refreshFavourites() {

        orgChooserAPI.getFavouriteOrganizations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { it?.run { appState.organizations = it.toMutableList() } },
                        { _ -> }
                )
    }

    fun addFavourite(organizationId: Int) {

        orgChooserAPI.addFavouriteOrganization(organizationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // loading stays true from subscription until one of the two callbacks resets
                    // it, so success and failure both clear it.
                    loading.value = true
                }
                .subscribe(
                        {
                            loading.value = false

                            // The title comes from the current organizations list, typically
                            // search results, and is empty when the id is not found there.
                            val orgTitle = (organizations.value?.data?.firstOrNull { it.id == organizationId })?.name ?: ""

                            refreshFavourites()

                            // Emitted right after refreshFavourites subscribes, not after the
                            // refresh finishes, since that call returns without waiting.
                            selectionEvent.value = Pair(organizationId, orgTitle)
                        },
                        {
                            loading.value = false
                        }
                )
    }
}
