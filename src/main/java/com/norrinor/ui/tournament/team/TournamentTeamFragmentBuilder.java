/*
 * Stores TournamentTeamFragment's arguments in a bundle and copies them back in injectArgs.
 * tournamentId and tournamentTitle are required, so injectArgs throws IllegalStateException when
 * the bundle or either key is missing. teamId and teamIsPlayer are set only by their chained
 * methods; when absent, the fields keep 0 and false.
 */
package com.norrinor.ui.tournament.team;

import android.os.Bundle;

public final class TournamentTeamFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public TournamentTeamFragmentBuilder(int tournamentId, String tournamentTitle) {
    mArguments.putInt("tournamentId", tournamentId);
    // A null title still counts as set because the key is present, so injectArgs then assigns
    // null.
    mArguments.putString("tournamentTitle", tournamentTitle);
  }

  /**
   * Shortcut for the two required values only; teamId stays unset, so the fragment would request
   * team 0.
   */
  public static TournamentTeamFragment newTournamentTeamFragment(int tournamentId, String tournamentTitle) {
    return new TournamentTeamFragmentBuilder(tournamentId, tournamentTitle).build();
  }

  public static final void injectArgs(TournamentTeamFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("tournamentId")) {
      throw new IllegalStateException("required argument tournamentId is not set");
    }
    fragment.tournamentId = args.getInt("tournamentId");
    if (!args.containsKey("tournamentTitle")) {
      throw new IllegalStateException("required argument tournamentTitle is not set");
    }
    fragment.tournamentTitle = args.getString("tournamentTitle");
    if (args.containsKey("teamId")) {
      fragment.teamId = args.getInt("teamId");
    }
    if (args.containsKey("teamIsPlayer")) {
      fragment.teamIsPlayer = args.getBoolean("teamIsPlayer");
    }
  }

  public TournamentTeamFragment build() {
    TournamentTeamFragment fragment = new TournamentTeamFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  public TournamentTeamFragmentBuilder teamId(int teamId) {
    mArguments.putInt("teamId", teamId);
    return this;
  }

  public TournamentTeamFragmentBuilder teamIsPlayer(boolean teamIsPlayer) {
    mArguments.putBoolean("teamIsPlayer", teamIsPlayer);
    return this;
  }
}
