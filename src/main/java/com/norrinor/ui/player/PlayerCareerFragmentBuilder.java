/*
 * Builds a PlayerCareerFragment whose arguments Bundle holds only the ids set through userId and
 * playerId. injectArgs copies them back into the fragment's fields.
 */
package com.norrinor.ui.player;

import android.os.Bundle;

public final class PlayerCareerFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public PlayerCareerFragmentBuilder() {
  }

  /**
   * No id is set, so the fragment keeps userId and playerId at 0.
   */
  public static PlayerCareerFragment newPlayerCareerFragment() {
    return new PlayerCareerFragmentBuilder().build();
  }

  public static final void injectArgs(PlayerCareerFragment fragment) {
    Bundle args = fragment.getArguments();
    // An absent key leaves the field at its default, 0.
    if (args != null && args.containsKey("userId")) {
      fragment.userId = args.getInt("userId");
    }
    if (args != null && args.containsKey("playerId")) {
      fragment.playerId = args.getInt("playerId");
    }
  }

  public PlayerCareerFragment build() {
    PlayerCareerFragment fragment = new PlayerCareerFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  public PlayerCareerFragmentBuilder userId(int userId) {
    mArguments.putInt("userId", userId);
    return this;
  }

  public PlayerCareerFragmentBuilder playerId(int playerId) {
    mArguments.putInt("playerId", playerId);
    return this;
  }
}
