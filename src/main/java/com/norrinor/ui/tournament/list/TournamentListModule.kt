/*
 * Supplies the factory that the tournament list fragment uses to build its view model from the
 * injected API client and app state.
 */
package com.norrinor.ui.tournament.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrinor.core.utils.AppState
import com.norrinor.network.ProManagerAPI
import dagger.Module
import dagger.Provides

@Module
object TournamentListModule {

    @Provides
    fun createFactory(proManagerAPI: ProManagerAPI, appState: AppState): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any requested class gets a TournamentListViewModel, so the unchecked cast holds
                // only when that class is asked for.
                return TournamentListViewModel(
                    proManagerAPI,
                    appState
                ) as T
            }
        }
}
