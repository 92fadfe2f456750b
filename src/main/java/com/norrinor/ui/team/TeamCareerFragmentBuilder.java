/*
 * Carries an optional teamId to TeamCareerFragment through its argument bundle; injectArgs copies
 * it back into the fragment's field.
 */
package com.norrinor.ui.team;

import android.os.Bundle;

public final class TeamCareerFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public TeamCareerFragmentBuilder() {
  }

  public static TeamCareerFragment newTeamCareerFragment() {
    return new TeamCareerFragmentBuilder().build();
  }

  public static final void injectArgs(TeamCareerFragment fragment) {
    Bundle args = fragment.getArguments();
    // With no arguments or no key, teamId keeps its default and nothing throws.
    if (args != null && args.containsKey("teamId")) {
      fragment.teamId = args.getInt("teamId");
    }
  }

  public TeamCareerFragment build() {
    TeamCareerFragment fragment = new TeamCareerFragment();
    // The builder's own bundle is handed over, not a copy.
    fragment.setArguments(mArguments);
    return fragment;
  }

  public TeamCareerFragmentBuilder teamId(int teamId) {
    mArguments.putInt("teamId", teamId);
    return this;
  }
}
