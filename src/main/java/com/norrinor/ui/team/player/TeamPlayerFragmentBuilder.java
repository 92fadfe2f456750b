/*
 * Builds a TeamPlayerFragment with its arguments, and injectArgs copies them back into its fields.
 * ParcelerArgsBundler writes the team under "team" next to a boolean marker key. injectArgs tests
 * that marker, not "team", to decide whether the required team was given.
 */
package com.norrinor.ui.team.player;

import android.os.Bundle;

import com.norrinor.core.models.Team;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

public final class TeamPlayerFragmentBuilder {
  private static final ParcelerArgsBundler bundler = new ParcelerArgsBundler();

  private final Bundle bundle = new Bundle();

  public TeamPlayerFragmentBuilder(Team team) {
    bundle.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.team", true);
    bundler.put("team", team, bundle);
  }

  public static final void injectArgs(final TeamPlayerFragment target) {
    final Bundle args = target.getArguments();

    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }

    // tournamentId is optional and stays 0 when absent, while a missing team marker throws
    // IllegalStateException.
    if (args.containsKey("tournamentId")) {
      target.tournamentId = args.getInt("tournamentId");
    }
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.team")) {
      throw new IllegalStateException("required argument team is not set");
    }
    target.team = (Team) bundler.get("team", args);
  }

  public TeamPlayerFragment build() {
    TeamPlayerFragment mFragment = new TeamPlayerFragment();
    mFragment.setArguments(bundle);
    return mFragment;
  }

  public TeamPlayerFragmentBuilder tournamentId(final int tournamentId) {
    bundle.putInt("tournamentId", tournamentId);
    return this;
  }
}
