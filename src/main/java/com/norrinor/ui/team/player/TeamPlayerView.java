/*
 * LCE view for team members: on an empty list the presenter shows the empty state, otherwise it
 * hides the placeholder and then sets the data.
 */
package com.norrinor.ui.team.player;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;
import com.norrinor.network.resultModels.lists.PlayerList;

import java.util.List;

public interface TeamPlayerView extends MvpLceView<List<PlayerList>> {

  void showEmptyState();

  void hidePlaceholder();
}
