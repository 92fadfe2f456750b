package com.norrinor.ui.team.player;

import com.norrinor.core.ui.base.MvpLceRxPresenter;
import com.norrinor.network.ProManagerAPI;
import com.norrinor.network.resultModels.lists.PlayerList;

import java.util.List;

/**
 * Loads a team's members, in a tournament or (tournament 0) the team's current ones; none shows the empty state.
 */
public class TeamPlayerPresenter extends MvpLceRxPresenter<TeamPlayerView, List<PlayerList>> {

  private final ProManagerAPI api;

  TeamPlayerPresenter(ProManagerAPI api) {
    this.api = api;
  }

  public void loadPlayers(int tournamentId, int teamId) {
    subscribe(tournamentId == 0 ? api.getTeamPlayers(teamId) : api.getTournamentTeamPlayers(tournamentId, teamId), false);
  }

  @Override
  protected void onData(List<PlayerList> players) {
    if (!isViewAttached()) return;
    if (players.isEmpty()) {
      getView().showEmptyState();
    } else {
      getView().hidePlaceholder();
      getView().setData(players);
    }
  }
}
