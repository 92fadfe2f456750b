/*
 * Builds a PlayerFormFragment whose arguments hold userId only when userId was called. injectArgs
 * copies it back and leaves the field at 0 when the key is absent.
 */
package com.norrinor.ui.shared.playerForm;

import android.os.Bundle;

public final class PlayerFormFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public PlayerFormFragmentBuilder() {
  }

  public static PlayerFormFragment newPlayerFormFragment() {
    // No userId is set, so the form's userId stays 0.
    return new PlayerFormFragmentBuilder().build();
  }

  public static final void injectArgs(PlayerFormFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args != null && args.containsKey("userId")) {
      fragment.userId = args.getInt("userId");
    }
  }

  public PlayerFormFragment build() {
    PlayerFormFragment fragment = new PlayerFormFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  public PlayerFormFragmentBuilder userId(int userId) {
    mArguments.putInt("userId", userId);
    return this;
  }
}
