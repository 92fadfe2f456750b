/*
 * Sets the activity's appState field, called by DaggerTournamentListComponent when it injects the
 * activity.
 */
package com.norrinor.ui.tournament.list;

import com.norrinor.core.utils.AppState;

public final class TournamentListActivity_MembersInjector {
  public static void injectAppState(TournamentListActivity instance, AppState appState) {
    instance.appState = appState;
  }
}
