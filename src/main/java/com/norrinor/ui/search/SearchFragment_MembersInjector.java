/*
 * Assigns the given AppState to a SearchFragment's appState field, unchecked.
 */
package com.norrinor.ui.search;

import com.norrinor.core.utils.AppState;

public final class SearchFragment_MembersInjector {
  public static void injectAppState(SearchFragment instance, AppState appState) {
    instance.appState = appState;
  }
}
