/*
 * Assigns the given ViewModelProvider.Factory to a SearchPageFragment's factory field, without
 * checks.
 */
package com.norrinor.ui.search.page;

import androidx.lifecycle.ViewModelProvider;

public final class SearchPageFragment_MembersInjector {
  public static void injectFactory(SearchPageFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
