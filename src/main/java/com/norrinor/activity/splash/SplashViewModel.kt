/*
 * Decides where the app goes after launch. checkLoggedUser sends LOGIN when nobody is logged in.
 * Otherwise it loads the user, then any pending documents, then either a configured organization
 * or the favourite list. routeAfterLogin turns that result into CHOOSE_ORG or FINISH. Targets
 * reach SplashActivity through navigationTargets, and documents holds the list the activity passes
 * on for review.
 */
package com.norrinor.activity.splash

import androidx.lifecycle.ViewModel

import com.norrinor.application.DaggerAppComponent
import com.norrinor.core.CommonConfig
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Document
import com.norrinor.core.models.Organization
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.CrashlyticsHelper
import com.norrinor.core.utils.livedata.SingleLiveEvent
import com.norrinor.network.ProManagerAPI
import com.norrinor.service.MyFirebaseInstanceIdService

import javax.inject.Inject

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplashViewModel : ViewModel() {
    init {
        DaggerAppComponent.builder()
                .commonComponent(CommonInjector.getComponent()).build().inject(this)
    }

    @Inject
    lateinit var norrinorAPI: NorrinorAPI

    @Inject
    lateinit var proManagerAPI: ProManagerAPI

    @Inject
    lateinit var appState: AppState

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var commonConfig: CommonConfig

    val navigationTargets = SingleLiveEvent<SplashNavigationTargets>()

    /**
     * This is filled only when pending documents exist, just before REVIEW_DOCUMENTS is posted.
     */
    var documents = listOf<Document>()

    fun checkLoggedUser() {
        if (!appState.isLoggedIn()) {
            navigationTargets.setValue(SplashNavigationTargets.LOGIN)
            return
        }

        // A configured organization id above 0 loads that single organization instead of the
        // favourites.
        val orgId = commonConfig.organizationId

        norrinorAPI.getLoggedUser()
                .flatMap({ user ->
                    appState.updateUser(user)
                    MyFirebaseInstanceIdService.uploadToken(norrinorAPI)
                    CrashlyticsHelper.setUserInfo(appState.user)
                    norrinorAPI.getPendingDocumentList(null)
                })
                .flatMap { enjResponse ->
                   if (!enjResponse.data.isEmpty()) {
                        // Pending documents must be reviewed first; a null result ends the routing
                        documents = enjResponse.data
                        // This block can run off the main thread, so postValue is used instead of
                        // setValue.
                        navigationTargets.postValue(SplashNavigationTargets.REVIEW_DOCUMENTS)
                        Single.just(null)
                    } else if (orgId > 0) {
                        proManagerAPI.getOrganization(orgId)
                    } else proManagerAPI.getFavouriteOrganizations()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> routeAfterLogin(result) }, { e -> handleLoginError(e) })
    }

    /**
     * An Organization becomes a one-element list, and a List keeps only its Organization elements;
     * any other type leaves the list empty. For example, an empty favourites list leads to
     * CHOOSE_ORG, while two favourites are stored in AppState and lead to FINISH.
     */
    private fun routeAfterLogin(result: Any?) {
        if (result == null) return

        val organizationList = mutableListOf<Organization>()

        if (result is Organization) organizationList.add(result)
        else if (result is List<*>) {
                result.filterIsInstance<Organization>()
                        .forEach { organizationList.add(it) }
        }

        if (organizationList.isEmpty()) {
            navigationTargets.setValue(SplashNavigationTargets.CHOOSE_ORG)
        } else {
            appState.organizations = organizationList
            navigationTargets.setValue(SplashNavigationTargets.FINISH)
        }
    }

    /**
     * Any failure in the user, document or organization request logs the user out and opens login
     * through the navigator directly, not through navigationTargets.
     */
    private fun handleLoginError(e: Throwable) {
        appState.logout()
        navigator.navigateToLogin()
    }

    companion object {
        enum class SplashNavigationTargets { LOGIN, CHOOSE_ORG, REVIEW_DOCUMENTS, FINISH }
    }
}
