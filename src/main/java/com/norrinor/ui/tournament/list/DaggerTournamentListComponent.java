/*
 * Implements TournamentListComponent on top of a single AppComponent dependency, which the builder
 * requires before build. Each inject call reads bindings from that component at call time. The
 * activity receives appState directly. The fragment receives a ViewModelProvider.Factory built
 * from proManagerAPI and appState through the module's static createFactory. A null from any
 * AppComponent accessor throws instead of being injected.
 */
package com.norrinor.ui.tournament.list;

import androidx.lifecycle.ViewModelProvider;
import com.norrinor.application.AppComponent;

import dagger.internal.Preconditions;

/**
 * Injects the tournament list screen and its pages from the app component: the app state, and a new view model
 * factory on each injection.
 */
public final class DaggerTournamentListComponent implements TournamentListComponent {
  private final AppComponent appComponent;

  private DaggerTournamentListComponent(AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call reads proManagerAPI and appState from AppComponent again, so each factory holds
   * whatever instances that component returns at that injection.
   */
  private ViewModelProvider.Factory factory() {
    return TournamentListModule_CreateFactoryFactory.createFactory(
        Preconditions.checkNotNullFromComponent(appComponent.proManagerAPI()),
        Preconditions.checkNotNullFromComponent(appComponent.appState()));
  }

  @Override
  public void inject(TournamentListActivity activity) {
    injectTournamentListActivity(activity);
  }

  @Override
  public void inject(TournamentListFragment fragment) {
    injectTournamentListFragment(fragment);
  }

  private TournamentListActivity injectTournamentListActivity(TournamentListActivity instance) {
    TournamentListActivity_MembersInjector.injectAppState(
        instance, Preconditions.checkNotNullFromComponent(appComponent.appState()));
    return instance;
  }

  private TournamentListFragment injectTournamentListFragment(TournamentListFragment instance) {
    TournamentListFragment_MembersInjector.injectFactory(instance, factory());
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null component is refused here, at the setter, rather than at build.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public TournamentListComponent build() {
      // Throws IllegalStateException if appComponent(...) was never called on this builder.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTournamentListComponent(appComponent);
    }
  }
}
