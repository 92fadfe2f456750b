/*
 * Wraps TournamentListModule.createFactory as a Dagger Factory. On each call, get() pulls the API
 * and the app state from their providers and builds a new ViewModelProvider.Factory.
 * DaggerTournamentListComponent skips the instance path and calls the static createFactory
 * directly with values from AppComponent.
 */
package com.norrinor.ui.tournament.list;

import androidx.lifecycle.ViewModelProvider;
import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TournamentListModule_CreateFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final Provider<ProManagerAPI> proManagerAPIProvider;

  private final Provider<AppState> appStateProvider;

  public TournamentListModule_CreateFactoryFactory(Provider<ProManagerAPI> proManagerAPIProvider,
      Provider<AppState> appStateProvider) {
    this.proManagerAPIProvider = proManagerAPIProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    return createFactory(proManagerAPIProvider.get(), appStateProvider.get());
  }

  public static TournamentListModule_CreateFactoryFactory create(
      Provider<ProManagerAPI> proManagerAPIProvider, Provider<AppState> appStateProvider) {
    return new TournamentListModule_CreateFactoryFactory(proManagerAPIProvider, appStateProvider);
  }

  public static ViewModelProvider.Factory createFactory(ProManagerAPI proManagerAPI, AppState appState) {
    // A null return from the module method throws NullPointerException here, so it never reaches
    // an injected field.
    return Preconditions.checkNotNullFromProvides(TournamentListModule.INSTANCE.createFactory(proManagerAPI, appState));
  }
}
