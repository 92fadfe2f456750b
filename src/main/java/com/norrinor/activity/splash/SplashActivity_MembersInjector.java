/*
 * Writes a version check service and a navigator into SplashActivity; DaggerAppComponent builds a
 * new one of each on every inject call.
 */
package com.norrinor.activity.splash;

import com.norrinor.core.di.Navigator;
import com.norrinor.network.VersionCheckService;

public final class SplashActivity_MembersInjector {
  public static void injectVersionCheckService(SplashActivity instance, VersionCheckService versionCheckService) {
    instance.versionCheckService = versionCheckService;
  }

  public static void injectNavigator(SplashActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
