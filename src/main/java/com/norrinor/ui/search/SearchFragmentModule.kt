/*
 * Provides the ViewModelProvider.Factory for search pages. The factory ignores modelClass and
 * always builds a SearchPageViewModel from the injected ProManagerAPI and AppState, cast to T.
 */
package com.norrinor.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrinor.core.utils.AppState
import com.norrinor.network.ProManagerAPI
import com.norrinor.ui.search.page.SearchPageViewModel
import dagger.Module
import dagger.Provides

@Module
object SearchFragmentModule {
    @Provides
    @JvmStatic
    fun providesViewModelFactory(proManagerAPI: ProManagerAPI, appState: AppState): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SearchPageViewModel(proManagerAPI, appState) as T
            }
        }
    }
}
