/*
 * Packs TPlayerFragment's arguments: team through the Parceler bundler, tournamentId, and an
 * optional playerId; injectArgs reads them back. team and tournamentId are required, so injectArgs
 * throws IllegalStateException when the bundle is missing or lacks either.
 */
package com.norrinor.ui.tournament.player;

import android.os.Bundle;

import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.norrinor.core.models.Team;

public final class TPlayerFragmentBuilder {
  private static final ParcelerArgsBundler bundler = new ParcelerArgsBundler();

  private final Bundle mArguments = new Bundle();

  public TPlayerFragmentBuilder(Team team, int tournamentId) {
    // Flag that marks team as stored through the custom bundler; injectArgs checks this flag
    // rather than the "team" key itself.
    mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.team", true);
    bundler.put("team", team, mArguments);
    mArguments.putInt("tournamentId", tournamentId);
  }

  public static final void injectArgs(TPlayerFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    // Checked before the bundler reads and casts the value, so a missing team fails with a message
    // instead of leaving the field null.
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.team")) {
      throw new IllegalStateException("required argument team is not set");
    }
    fragment.team = (Team) bundler.get("team", args);
    if (!args.containsKey("tournamentId")) {
      throw new IllegalStateException("required argument tournamentId is not set");
    }
    fragment.tournamentId = args.getInt("tournamentId");
    // playerId is optional: when the key is absent the field keeps its default of 0.
    if (args.containsKey("playerId")) {
      fragment.playerId = args.getInt("playerId");
    }
  }

  public TPlayerFragment build() {
    TPlayerFragment fragment = new TPlayerFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  public TPlayerFragmentBuilder playerId(int playerId) {
    mArguments.putInt("playerId", playerId);
    return this;
  }
}
