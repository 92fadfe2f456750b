/*
 * Built through Builder with an AppComponent, then used to fill SearchFragment's app state and
 * SearchPageFragment's view model factory. Every value is read from the AppComponent at injection
 * time and checked for null.
 */
package com.norrinor.ui.search;

import androidx.lifecycle.ViewModelProvider;
import com.norrinor.application.AppComponent;
import com.norrinor.ui.search.page.SearchPageFragment;
import com.norrinor.ui.search.page.SearchPageFragment_MembersInjector;

import dagger.internal.Preconditions;

/**
 * Injects the search screen and its pages from the app component: the app state, and a new view model factory on
 * each injection.
 */
public final class DaggerSearchComponent implements SearchComponent {
  private final AppComponent appComponent;

  private DaggerSearchComponent(AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds the factory through SearchFragmentModule from the app component's ProManagerAPI and
   * AppState. A null from either throws before the module is called.
   */
  private ViewModelProvider.Factory factory() {
    return SearchFragmentModule_ProvidesViewModelFactoryFactory.providesViewModelFactory(
        Preconditions.checkNotNullFromComponent(appComponent.proManagerAPI()),
        Preconditions.checkNotNullFromComponent(appComponent.appState()));
  }

  @Override
  public void inject(SearchFragment fragment) {
    injectSearchFragment(fragment);
  }

  @Override
  public void inject(SearchPageFragment fragment) {
    injectSearchPageFragment(fragment);
  }

  /**
   * Only the app state is injected into SearchFragment.
   */
  private SearchFragment injectSearchFragment(SearchFragment instance) {
    SearchFragment_MembersInjector.injectAppState(
        instance, Preconditions.checkNotNullFromComponent(appComponent.appState()));
    return instance;
  }

  private SearchPageFragment injectSearchPageFragment(SearchPageFragment instance) {
    SearchPageFragment_MembersInjector.injectFactory(instance, factory());
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null component is rejected here rather than at build.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SearchComponent build() {
      // Throws when appComponent was never set, so builder().appComponent(c).build() is the
      // required order.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerSearchComponent(appComponent);
    }
  }
}
