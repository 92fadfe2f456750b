/*
 * Declares the app-level graph. It builds on CommonComponent for the context, Retrofit, the common
 * API and the app state, and adds AppModule's bindings. DaggerAppComponent implements it, and the
 * inject methods fill the fields of the listed activities, view models and service.
 */
package com.norrinor.application

import com.norrinor.activity.FragmentActivity
import com.norrinor.activity.home.HomeActivity
import com.norrinor.activity.home.HomeActivityViewModel
import com.norrinor.activity.splash.SplashActivity
import com.norrinor.activity.splash.SplashViewModel
import com.norrinor.core.di.CommonComponent
import com.norrinor.core.utils.AppState
import com.norrinor.network.ProManagerAPI
import com.norrinor.service.MyFirebaseInstanceIdService
import com.norrinor.ui.admin.team.list.AdminTeamListViewModel
import com.norrinor.ui.shared.playerForm.PlayerFormViewModel
import dagger.Component

@AppScope
@Component(dependencies = [CommonComponent::class], modules = [AppModule::class])
interface AppComponent {

    /**
     * Returns the same instance on each call, since AppModule scopes it with AppScope.
     */
    fun proManagerAPI(): ProManagerAPI

    fun appState(): AppState

    fun inject(service: MyFirebaseInstanceIdService)

    fun inject(viewModel: AdminTeamListViewModel)

    fun inject(viewModel: PlayerFormViewModel)

    fun inject(activity: FragmentActivity)

    fun inject(activity: HomeActivity)

    fun inject(viewModel: HomeActivityViewModel)

    fun inject(activity: SplashActivity)

    fun inject(viewModel: SplashViewModel)
}
