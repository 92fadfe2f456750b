/*
 * Wraps SearchFragmentModule.providesViewModelFactory as a Factory. get reads both providers and
 * calls the module each time, and the static method adds a null check on the module's result.
 */
package com.norrinor.ui.search;

import androidx.lifecycle.ViewModelProvider;
import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchFragmentModule_ProvidesViewModelFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final Provider<ProManagerAPI> proManagerAPIProvider;

  private final Provider<AppState> appStateProvider;

  public SearchFragmentModule_ProvidesViewModelFactoryFactory(
      Provider<ProManagerAPI> proManagerAPIProvider, Provider<AppState> appStateProvider) {
    this.proManagerAPIProvider = proManagerAPIProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    // Nothing is cached: two get calls fetch from both providers twice and return two factories.
    return providesViewModelFactory(proManagerAPIProvider.get(), appStateProvider.get());
  }

  public static SearchFragmentModule_ProvidesViewModelFactoryFactory create(
      Provider<ProManagerAPI> proManagerAPIProvider, Provider<AppState> appStateProvider) {
    return new SearchFragmentModule_ProvidesViewModelFactoryFactory(proManagerAPIProvider, appStateProvider);
  }

  public static ViewModelProvider.Factory providesViewModelFactory(ProManagerAPI proManagerAPI,
      AppState appState) {
    // A null from the module throws here instead of reaching the injected field.
    return Preconditions.checkNotNullFromProvides(SearchFragmentModule.providesViewModelFactory(proManagerAPI, appState));
  }
}
