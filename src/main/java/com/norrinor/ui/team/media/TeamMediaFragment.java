/*
 * Shows a team's media as an endlessly scrolling list and opens an item according to its type.
 * loadData passes the current page to the presenter. The presenter calls back setData or
 * showEmptyState for page 0 and addMoreMedia for later pages. onLoadMore raises the page, and
 * addMoreMedia lowers it again when a result is empty. The fragment is retained, so medias, page
 * and component outlive a recreated view.
 */
package com.norrinor.ui.team.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.norrinor.activity.VideoPlayerActivity;
import com.norrinor.application.NorrinorApp;
import com.norrinor.core.ui.base.BaseLceViewStateFragment;
import com.norrinor.forzapescaraleague.R;
import com.norrinor.network.resultModels.Media;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.LceViewState;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.data.RetainingLceViewState;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentWithArgs
public class TeamMediaFragment extends BaseLceViewStateFragment<RecyclerView, List<Media>, TeamMediaView, TeamMediaPresenter> implements TeamMediaView, FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener {

  /**
   * Required: TeamMediaFragmentBuilder.injectArgs throws if it is missing.
   */
  @Arg int teamId;

  /**
   * Stays 0 when not passed, and 0 makes the presenter ask for the team's media outside any
   * tournament.
   */
  @Arg(required = false) int tournamentId;

  /**
   * The presenter looks at this only when tournamentId is non-zero.
   */
  @Arg(required = false)
  boolean teamIsPlayer;

  private TeamMediaComponent component;

  /**
   * Backing list for the adapter: setData replaces it with a copy, and addMoreMedia grows it.
   */
  private List<Media> medias = new ArrayList<>();

  private FlexibleAdapter<Media> adapter;

  /**
   * Zero-based index of the last page requested. Page 0 replaces the list, and each higher page is
   * appended. Example: after the first load it is 0, a scroll to the end makes it 1, and an empty
   * reply for page 1 puts it back to 0.
   */
  private int page = 0;

  @BindView(R.id.contentView)
  RecyclerView recyclerView;
  @BindView(R.id.refreshLayout)
  SwipeRefreshLayout refreshLayout;
  @BindView(R.id.placeholderBox)
  RelativeLayout placeholderLayout;
  @BindView(R.id.placeholderImage)
  ImageView placeholderImage;
  @BindView(R.id.placeholderTitle)
  TextView placeholderTitle;
  @BindView(R.id.placeholderDesc)
  TextView placeholderDesc;

  public TeamMediaFragment() {
  }

  private void setupRecycler() {

    // Row the adapter shows at the end of the list while a further page is loading.
    Media progressItem = new Media();

    adapter = new FlexibleAdapter<>(medias);
    // With a threshold of 1, the adapter starts onLoadMore once the end of the list comes within
    // one item. addListener registers this fragment for item clicks.
    adapter.setEndlessScrollListener(this, progressItem)
        .setEndlessScrollThreshold(1)
        .addListener(this)
        .setAnimationOnForwardScrolling(true);

    progressItem.setUrl("");

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView.setBackgroundResource(R.color.gray_50);
    setupRecycler();
  }

  @Override
  public LceViewState<List<Media>, TeamMediaView> createViewState() {
    // RetainingLceViewState keeps the loaded data and the loading/content/error state in memory
    // for a recreated view.
    return new RetainingLceViewState<>();
  }

  @Override protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
    return null;
  }

  @Override
  protected void injectDependencies() {
    super.injectDependencies();
    // component stays null until this runs, and createPresenter depends on it. The host activity's
    // application must be NorrinorApp, or the cast throws.
    component = DaggerTeamMediaComponent.builder()
        .appComponent(((NorrinorApp) getActivity().getApplication()).getAppComponent())
        .build();
  }

  @Override
  public boolean onItemClick(View view, int position) {
    String url = adapter.getItem(position).getUrl();

    Media.MediaType type = adapter.getItem(position).getMediaType();
    // Items without a type are consumed with no action, and types other than MP4 and VIDEO also do
    // nothing.
    if (type == null) return true;
    switch (type) {

      case MP4:
        // MP4 items play inside the app, with VideoPlayerActivity receiving the URL under the
        // extra key video_url.
        Intent mediaIntent = new Intent(getContext(), VideoPlayerActivity.class);
        mediaIntent.putExtra("video_url", url);
        getContext().startActivity(mediaIntent);
        break;
      case VIDEO:
        // VIDEO items go to whichever app handles the URL, and startActivity throws
        // ActivityNotFoundException if none does.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        break;
    }

    return true;
  }

  @Override
  public void noMoreLoad(int newItemsSize) {

  }

  @Override
  public TeamMediaPresenter createPresenter() {
    return component.presenter();
  }

  @Override
  public List<Media> getData() {
    return medias;
  }

  @Override
  public void addMoreMedia(List<Media> mediaList) {

    // An empty page means the end was reached (or the page failed), so the page increment is
    // undone
    if (mediaList.isEmpty()) {
      page--;
    } else {
      medias.addAll(mediaList);
    }

    // Called even for an empty list, so the adapter is told this load has finished whether or not
    // any items came back.
    adapter.onLoadMoreComplete(mediaList);

  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_lce;
  }

  @Override
  public void showEmptyState() {
    // As with a first page, pull-to-refresh stays disabled: it has no listener to end it.
    refreshLayout.setEnabled(false);
    placeholderLayout.setVisibility(View.VISIBLE);
    Glide.with(getContext())
        .load(R.drawable.es_novideos)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(placeholderImage);
    placeholderDesc.setText(getString(R.string.empty_state_media));
  }

  @Override
  public void hideEmptyState() {
    placeholderLayout.setVisibility(View.GONE);
  }

  @Override
  public void loadData(boolean pullToRefresh) {
    // Ignores pullToRefresh and always requests the page held in page, which is why onLoadMore
    // updates page before calling here.
    presenter.loadMedia(tournamentId, teamId, page, teamIsPlayer);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and with it page, medias and component, across configuration changes.
    setRetainInstance(true);
  }

  @Override
  public void showLoading(boolean pullToRefresh) {
    super.showLoading(pullToRefresh);
    // Pull-to-refresh stays off, and the spinner only signals loading.
    refreshLayout.setEnabled(false);
    refreshLayout.setRefreshing(true);
  }

  @Override
  public void showContent() {
    super.showContent();
    // showContent and showError both stop the spinner that showLoading started.
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void showError(Throwable e, boolean pullToRefresh) {
    super.showError(e, pullToRefresh);
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onLoadMore(int lastPosition, int currentPage) {
    // The adapter's lastPosition and currentPage are not used. The fragment keeps its own page
    // counter, which addMoreMedia lowers when a page comes back empty.
    page = page + 1;
    loadData(false);
  }

  @Override
  public void setData(List<Media> medias) {
    refreshLayout.setEnabled(false);
    // The first page replaces the whole list, and pull-to-refresh stays disabled. The list is kept
    // for getData, and for the adapter of a view made again.
    this.medias = new ArrayList<>(medias);
    adapter.updateDataSet(medias, true);
  }

}
