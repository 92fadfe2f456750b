/*
 * Writes a StreamRepository, a NorrinorAPI and an AppState into a StreamPageViewModel's fields,
 * with one static method per field. Each method only assigns its argument and checks nothing.
 */
package com.norrinor.stream.page;

import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.core.utils.AppState;
import com.norrinor.stream.network.StreamRepository;

public final class StreamPageViewModel_MembersInjector {
  public static void injectRepository(StreamPageViewModel instance, StreamRepository repository) {
    instance.repository = repository;
  }

  public static void injectNorrinorAPI(StreamPageViewModel instance, NorrinorAPI norrinorAPI) {
    instance.norrinorAPI = norrinorAPI;
  }

  public static void injectAppState(StreamPageViewModel instance, AppState appState) {
    instance.appState = appState;
  }
}
