/*
 * View contract for team media: loading, content and error states for a media list, appending more
 * items, and an empty state.
 */
package com.norrinor.ui.team.media;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;
import com.norrinor.network.resultModels.Media;

import java.util.List;

public interface TeamMediaView extends MvpLceView<List<Media>> {

  void addMoreMedia(List<Media> mediaList);

  void showEmptyState();

  void hideEmptyState();
}
