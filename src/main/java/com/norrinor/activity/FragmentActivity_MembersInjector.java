/*
 * Static setters that DaggerAppComponent.inject(FragmentActivity) calls to fill an activity's
 * analytics helper, app state and navigator fields; each one writes its argument straight into the
 * field, with no check.
 */
package com.norrinor.activity;

import com.norrinor.core.di.Navigator;
import com.norrinor.core.utils.AppState;
import com.norrinor.core.utils.FirebaseAnalyticsHelper;

public final class FragmentActivity_MembersInjector {
  public static void injectAnalyticsHelper(FragmentActivity instance, FirebaseAnalyticsHelper analyticsHelper) {
    instance.analyticsHelper = analyticsHelper;
  }

  public static void injectAppState(FragmentActivity instance, AppState appState) {
    instance.appState = appState;
  }

  public static void injectNavigator(FragmentActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
