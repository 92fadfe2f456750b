/*
 * Assigns a ProManagerAPI and an AppState to an AdminTeamListViewModel's fields, one static method
 * each, with no checks.
 */
package com.norrinor.ui.admin.team.list;

import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;

public final class AdminTeamListViewModel_MembersInjector {
  public static void injectProManagerAPI(AdminTeamListViewModel instance, ProManagerAPI proManagerAPI) {
    instance.proManagerAPI = proManagerAPI;
  }

  public static void injectAppState(AdminTeamListViewModel instance, AppState appState) {
    instance.appState = appState;
  }
}
