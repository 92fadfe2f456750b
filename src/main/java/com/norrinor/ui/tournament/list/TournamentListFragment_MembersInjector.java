/*
 * Assigns the view model factory to the fragment's factory field during
 * DaggerTournamentListComponent's fragment injection.
 */
package com.norrinor.ui.tournament.list;

import androidx.lifecycle.ViewModelProvider;

public final class TournamentListFragment_MembersInjector {
  public static void injectFactory(TournamentListFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
