/*
 * Shows a team's players and staff in a list with sticky section headers, and opens a player's
 * page on click. loadData asks the presenter for the team's list, passing tournamentId. setData
 * rebuilds both sections from the result, and showEmptyState or hidePlaceholder toggle the
 * placeholder. Clicks go through the host activity captured in onCreate, which puts the chosen
 * page into R.id.fragment_box.
 */
package com.norrinor.ui.team.player;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.norrinor.activity.FragmentActivity;
import com.norrinor.application.NorrinorApp;
import com.norrinor.core.models.Player;
import com.norrinor.core.models.Team;
import com.norrinor.core.ui.base.BaseLceViewStateFragment;
import com.norrinor.forzapescaraleague.R;
import com.norrinor.network.resultModels.TextHeader;
import com.norrinor.network.resultModels.lists.PlayerList;
import com.norrinor.ui.player.PlayerCareerFragment;
import com.norrinor.ui.player.PlayerCareerFragmentBuilder;
import com.norrinor.ui.shared.adapter.ManualFlexibleStickyAdapter;
import com.norrinor.ui.tournament.player.TPlayerFragment;
import com.norrinor.ui.tournament.player.TPlayerFragmentBuilder;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.LceViewState;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.data.RetainingLceViewState;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentWithArgs
public class TeamPlayerFragment extends BaseLceViewStateFragment<RecyclerView, List<PlayerList>, TeamPlayerView, TeamPlayerPresenter> implements FlexibleAdapter.OnItemClickListener, TeamPlayerView {

  /**
   * Read from the arguments through ParcelerArgsBundler. Its id drives loading, and the team is
   * passed on to tournament player pages.
   */
  @Arg(bundler = ParcelerArgsBundler.class)
  Team team;

  /**
   * 0 when not passed, and 0 means no tournament, which also sends clicks to the career page.
   */
  @Arg(required = false) int tournamentId;

  private TeamPlayerComponent component;

  /**
   * Assigned in onCreate. Item clicks rely on it to show the next fragment.
   */
  private FragmentActivity activity;

  /**
   * Starting list handed to the adapter in setupRecycler. setData adds items through the adapter's
   * sections instead of this field.
   */
  private List<PlayerList> players;

  private ManualFlexibleStickyAdapter<PlayerList> adapter;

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
  @BindView(R.id.sticky_header_container_2)
  FrameLayout stickyContainer;


  public TeamPlayerFragment() {
  }

  private void setupRecycler() {

    players = new ArrayList<>();
    // This fragment is the adapter's item click listener, and stickyContainer holds the header
    // pinned at the top.
    adapter = new ManualFlexibleStickyAdapter<>(players, this, stickyContainer);
    // Headers show as soon as the list first draws and stay pinned while their section scrolls.
    adapter.setDisplayHeadersAtStartUp(true);
    adapter.setStickyHeaders(true);

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupRecycler();
  }

  @Override
  public LceViewState<List<PlayerList>, TeamPlayerView> createViewState() {
    return new RetainingLceViewState<>();
  }

  @Override
  protected void injectDependencies() {
    super.injectDependencies();
    // The host activity's application must be NorrinorApp. component stays null until this runs,
    // and createPresenter needs it.
    component = DaggerTeamPlayerComponent.builder()
        .appComponent(((NorrinorApp) getActivity().getApplication()).getAppComponent())
        .build();
  }

  @Override
  public boolean onItemClick(View view, int position) {
    Object item = adapter.getItem(position);
    // Only items that are Player instances open a page. Anything else returns false, so the click
    // is not consumed.
    Player player = item instanceof Player ? (Player) item : null;

    if (player != null) {

      // Without a tournament the player's career is shown, otherwise the tournament player page
      if( tournamentId == 0 ) {
        PlayerCareerFragment f = new PlayerCareerFragmentBuilder()
                .playerId(player.getId())
                .build();
        activity.addFragment(f, R.id.fragment_box);
      } else {
        // The tournament page needs the team and tournament in addition to the player id.
        TPlayerFragment f = new TPlayerFragmentBuilder(team, tournamentId)
            .playerId(player.getId())
            .build();
        activity.addFragment(f, R.id.fragment_box);
      }

      return true;
    }
    return false;
  }

  @Override
  public TeamPlayerPresenter createPresenter() {
    return component.presenter();
  }

  @Override
  public List<PlayerList> getData() {
    return null;
  }

  @Override
  protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
    return null;
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_lce;
  }

  @Override
  public void showEmptyState() {
    placeholderLayout.setVisibility(View.VISIBLE);

    Glide.with(getContext())
        .load(R.drawable.es_genericcont)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(placeholderImage);

    placeholderDesc.setText(getString(R.string.empty_state_player_list));
  }

  @Override
  public void loadData(boolean pullToRefresh) {
    // Ignores pullToRefresh, and no page argument is sent.
    presenter.loadPlayers(tournamentId, team.getId());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    // The cast throws ClassCastException if the host is not the app's FragmentActivity.
    activity = (FragmentActivity) getActivity();
  }

  @Override
  public void hidePlaceholder() {
    placeholderLayout.setVisibility(View.GONE);
  }

  @Override
  public void showLoading(boolean pullToRefresh) {
    // Pull-to-refresh stays disabled, and the base class is always given true for pullToRefresh,
    // whatever the caller passed.
    refreshLayout.setEnabled(false);
    super.showLoading(true);
  }

  @Override
  public void setData(List<PlayerList> playerList) {

    // Selection, items and scrollable headers are all cleared first, so a repeated setData does
    // not add the same rows twice.
    adapter.clearSelection();
    adapter.clear();
    adapter.removeAllScrollableHeaders();

    refreshLayout.setEnabled(false);

    int playerPosition = 0;

    // A null or empty list leaves the list empty, and showing the placeholder is left to
    // showEmptyState.
    if (playerList != null && !playerList.isEmpty()) {

      TextHeader headerPlayers = new TextHeader(getString(R.string.dis_players));
      TextHeader headerStaff = new TextHeader(getString(R.string.dis_staff));
      List<PlayerList> players = new ArrayList<>();
      List<PlayerList> staff = new ArrayList<>();

      // Staff and players are listed in separate sections, staff first
      for (PlayerList player : playerList) {
        // One pass sorts each entry into its section and gives it that section's header. Players
        // are enabled here, and staff are disabled when added below.
        if (player.isStaff()){
          player.setHeader(headerStaff);
          staff.add(player);
        } else {
          player.setEnabled(true);
          player.setHeader(headerPlayers);
          players.add(player);
        }
      }

      if(staff.size() > 0) {
        // Positions count within a section. Example: input [player A, staff B, player C] puts B at
        // 0 in the staff section, then A at 0 and C at 1 in the players section.
        int staffPosition = 0;
        for (PlayerList player : staff) {
          player.setEnabled(false);
          adapter.addItemToSection(player, headerStaff, staffPosition);
          staffPosition++;
        }
      }

      if(players.size() > 0) {
        for (PlayerList player : players) {
          adapter.addItemToSection(player, headerPlayers, playerPosition);
          playerPosition++;
        }
      }

    }

  }
}
