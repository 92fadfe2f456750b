/*
 * Writes NorrinorAPI and AppState straight into the service's fields; whatever injects the service
 * must call both before those fields are read.
 */
package com.norrinor.service;

import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.core.utils.AppState;

public final class MyFirebaseInstanceIdService_MembersInjector {
  public static void injectNorrinorAPI(MyFirebaseInstanceIdService instance, NorrinorAPI norrinorAPI) {
    instance.norrinorAPI = norrinorAPI;
  }

  public static void injectAppState(MyFirebaseInstanceIdService instance, AppState appState) {
    instance.appState = appState;
  }
}
