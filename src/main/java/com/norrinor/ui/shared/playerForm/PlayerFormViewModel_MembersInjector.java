/*
 * Assigns the given ProManagerAPI to a PlayerFormViewModel's proManagerAPI field, unchecked.
 */
package com.norrinor.ui.shared.playerForm;

import com.norrinor.network.ProManagerAPI;

public final class PlayerFormViewModel_MembersInjector {
  public static void injectProManagerAPI(PlayerFormViewModel instance, ProManagerAPI proManagerAPI) {
    instance.proManagerAPI = proManagerAPI;
  }
}
