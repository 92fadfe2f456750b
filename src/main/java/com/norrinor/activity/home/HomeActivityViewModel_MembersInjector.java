/*
 * Sets the shared API client and the app state on a HomeActivityViewModel; DaggerAppComponent
 * calls both setters on each injection.
 */
package com.norrinor.activity.home;

import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;

public final class HomeActivityViewModel_MembersInjector {
  public static void injectProManagerAPI(HomeActivityViewModel instance, ProManagerAPI proManagerAPI) {
    instance.proManagerAPI = proManagerAPI;
  }

  public static void injectAppState(HomeActivityViewModel instance, AppState appState) {
    instance.appState = appState;
  }
}
