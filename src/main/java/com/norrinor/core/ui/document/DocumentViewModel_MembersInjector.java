/*
 * Sets the NorrinorAPI field of a DocumentViewModel for Dagger member injection.
 */
package com.norrinor.core.ui.document;

import com.norrinor.core.network.NorrinorAPI;

public final class DocumentViewModel_MembersInjector {
  public static void injectNorrinorAPI(DocumentViewModel instance, NorrinorAPI norrinorAPI) {
    instance.norrinorAPI = norrinorAPI;
  }
}
