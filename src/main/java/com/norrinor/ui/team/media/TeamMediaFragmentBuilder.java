/*
 * Builds a TeamMediaFragment with its arguments in a Bundle, and injectArgs copies them back into
 * the fragment's fields. teamId is required, while tournamentId and teamIsPlayer are optional.
 */
package com.norrinor.ui.team.media;

import android.os.Bundle;

public final class TeamMediaFragmentBuilder {
  private final Bundle bundle = new Bundle();

  public TeamMediaFragmentBuilder(int teamId) {
    bundle.putInt("teamId", teamId);
  }

  public static final void injectArgs(final TeamMediaFragment target) {
    final Bundle args = target.getArguments();

    // Missing arguments, or a missing teamId, throw IllegalStateException.
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }

    if (!args.containsKey("teamId")) {
      throw new IllegalStateException("required argument teamId is not set");
    }
    target.teamId = args.getInt("teamId");
    // Absent optional keys leave the fields at 0 and false, so the presenter falls back to the
    // team's media outside a tournament.
    if (args.containsKey("tournamentId")) {
      target.tournamentId = args.getInt("tournamentId");
    }
    if (args.containsKey("teamIsPlayer")) {
      target.teamIsPlayer = args.getBoolean("teamIsPlayer");
    }
  }

  public TeamMediaFragment build() {
    TeamMediaFragment mFragment = new TeamMediaFragment();
    mFragment.setArguments(bundle);
    return mFragment;
  }

  public TeamMediaFragmentBuilder tournamentId(final int tournamentId) {
    bundle.putInt("tournamentId", tournamentId);
    return this;
  }

  public TeamMediaFragmentBuilder teamIsPlayer(final boolean teamIsPlayer) {
    bundle.putBoolean("teamIsPlayer", teamIsPlayer);
    return this;
  }
}
