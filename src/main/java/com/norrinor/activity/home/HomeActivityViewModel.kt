/*
 * Loads the selected organization's details and page list and turns the results into one-off
 * actions for the home screen. loadOrganizationInfo is the entry point: on success it stores the
 * info in the shared AppState and starts loadPageList, and on failure it sends GOTO_SPLASH. Both
 * network calls run on the io scheduler and deliver on the main thread, so every actions.setValue
 * happens on the main thread.
 */
package com.norrinor.activity.home

import androidx.lifecycle.ViewModel

import com.norrinor.activity.home.HomeActivityActions.GOTO_SPLASH
import com.norrinor.activity.home.HomeActivityActions.SHOW_COMMITTEE_DIALOG
import com.norrinor.activity.home.HomeActivityActions.SHOW_ORG_CONTENT
import com.norrinor.application.DaggerAppComponent
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.IdTitle
import com.norrinor.core.models.Organization
import com.norrinor.core.models.OrganizationInfo
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SingleLiveEvent
import com.norrinor.network.ProManagerAPI

import javax.inject.Inject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeActivityViewModel : ViewModel() {

    init {
        DaggerAppComponent.builder()
                .commonComponent(CommonInjector.getComponent()).build().inject(this)
    }

    @Inject
    lateinit var proManagerAPI: ProManagerAPI

    @Inject
    lateinit var appState: AppState

    val actions: SingleLiveEvent<HomeActivityActions> = SingleLiveEvent<HomeActivityActions>()

    private fun loadPageList() {
        proManagerAPI.getPageList(appState.selectedOrganizationId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pageList -> handlePageList(pageList) }, { error -> handlePageError(error) })

    }

    private fun handlePageList(pageList: List<IdTitle>) {
        appState.idTitles = pageList
        actions.setValue(SHOW_ORG_CONTENT)
    }


    /**
     * A failed page list still shows the content, and appState.idTitles keeps whatever value it
     * had before.
     */
    private fun handlePageError(error: Throwable) {
        actions.setValue(SHOW_ORG_CONTENT)
    }

    fun loadOrganizationInfo() {
        proManagerAPI.getOrganizationInfo(appState.selectedOrganizationId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { organizationInfo -> handleOrganizationInfo(organizationInfo) },
                        { throwable -> handleOrganizationError(throwable) })
    }

    private fun handleOrganizationInfo(organizationInfo: OrganizationInfo) {
        // The info and role are stored only when a user is present, but the page list is loaded
        // either way.
        appState.user?.let {
            appState.organizationInfo = organizationInfo
            it.role = organizationInfo.role
        }

        loadPageList()

        // This runs in the same main-thread pass, before the page list result is delivered, so
        // SHOW_COMMITTEE_DIALOG is emitted ahead of SHOW_ORG_CONTENT.
        if (!organizationInfo.hasCommittee()) actions.setValue(SHOW_COMMITTEE_DIALOG)
    }
    private fun handleOrganizationError(e: Throwable) {
        e.printStackTrace()
        actions.setValue(GOTO_SPLASH)
    }

    /**
     * If no entry in organizations has the selected id (for example, when the list is empty), a
     * placeholder with id 0, empty strings and false is returned instead of null.
     */
    fun findSelectedOrganization(): Organization =
            appState.organizations.firstOrNull { it.id == appState.selectedOrganizationId() }
                    ?: Organization(0, "", "", "", "", "", "", false)
}
