/*
 * Writes the app state and a navigator into HomeActivity's fields; DaggerAppComponent supplies a
 * new Navigator on each injection.
 */
package com.norrinor.activity.home;

import com.norrinor.core.di.Navigator;
import com.norrinor.core.utils.AppState;

public final class HomeActivity_MembersInjector {
  public static void injectAppState(HomeActivity instance, AppState appState) {
    instance.appState = appState;
  }

  public static void injectNavigator(HomeActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
