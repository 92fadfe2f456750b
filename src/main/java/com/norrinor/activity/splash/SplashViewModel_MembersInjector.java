/*
 * Fills the five fields a SplashViewModel needs from both components: the two API clients, the app
 * state, a navigator and the common config. DaggerAppComponent.inject(SplashViewModel) calls every
 * setter here. Each one assigns its argument without a check, so any null check happens at the
 * caller.
 */
package com.norrinor.activity.splash;

import com.norrinor.core.CommonConfig;
import com.norrinor.core.di.Navigator;
import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;

public final class SplashViewModel_MembersInjector {
  public static void injectNorrinorAPI(SplashViewModel instance, NorrinorAPI norrinorAPI) {
    instance.norrinorAPI = norrinorAPI;
  }

  public static void injectProManagerAPI(SplashViewModel instance, ProManagerAPI proManagerAPI) {
    instance.proManagerAPI = proManagerAPI;
  }

  public static void injectAppState(SplashViewModel instance, AppState appState) {
    instance.appState = appState;
  }

  public static void injectNavigator(SplashViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectCommonConfig(SplashViewModel instance, CommonConfig commonConfig) {
    instance.commonConfig = commonConfig;
  }
}
