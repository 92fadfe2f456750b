/*
 * Shows a tournament standings table fetched over REST, either a team table or a player statistics
 * table. Names go in a vertical column and values go in a horizontally scrollable block, and the
 * two columns are kept scrolled together. onCreate reads the arguments and prepares a URL
 * template, onCreateView binds the views and calls loadTable, and onRestSuccess parses the "round"
 * object. It then builds the team header and rows, or the player table, and afterwards loads an
 * advert. Tabs set currentSuffix (total, home or away), and rows read it when they pick JSON keys.
 * activeKeys, labels and titles are shared between the header, the rows and the legend dialog.
 */
package com.norrinor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.norrinor.activity.FragmentActivity;
import com.norrinor.core.models.Team;
import com.norrinor.forzapescaraleague.R;
import com.norrinor.object.Adv;
import com.norrinor.ui.tournament.player.TPlayerFragment;
import com.norrinor.ui.tournament.player.TPlayerFragmentBuilder;
import com.norrinor.ui.tournament.team.TournamentTeamFragment;
import com.norrinor.ui.tournament.team.TournamentTeamFragmentBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import it.mirkocazzolla.mclibmodule.rest.RestClient;
import it.mirkocazzolla.mclibmodule.tools.JsonTool;
import it.mirkocazzolla.mclibmodule.tools.Toolbox;
import it.mirkocazzolla.mclibmodule.ui.ObservableScrollView;
import it.mirkocazzolla.mclibmodule.ui.ScrollViewListener;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the scroll listener for both vertical scroll views and as the listener for the
 * total/home/away tabs.
 */
public class TeamTableFragment extends LegacyRestFragment implements ScrollViewListener, TabLayout.BaseOnTabSelectedListener {

	/**
	 * Both views report to onScrollChanged, which copies each one's position to the other so team
	 * names and their values stay on the same line.
	 */
	private ObservableScrollView teamScroll, pointScroll;
	private LinearLayout teamList, pointBody, pointHeader;
	private LinearLayout teamtableMain;
	private FragmentActivity activity;
	private ActionBar actionBar;
	private View rootView;

	/**
	 * Suffixes appended to column keys when rows read team values, so "pt" with TAG_HOME becomes
	 * "ptH"; the same values are also set as the tabs' tags.
	 */
	public static String TAG_HOME = "H", TAG_AWAY = "A", TAG_TOTAL = "";
	private TabLayout tabs;

	/**
	 * Set in onRestSuccess before buildHeader and refreshTable run, and read again on every
	 * refresh triggered by a tab change.
	 */
	private JSONArray teamTableArray;
	/**
	 * Flags read from the round JSON: player-style teams, whether ties exist (which hides the "t"
	 * column), and whether the home/away tabs are shown; hasFieldPoints comes from the first table
	 * row.
	 */
	private boolean hasFieldPoints, isPlayer, canTie, fieldFactor;

	/**
	 * A roundId of -1 (the argument default) makes loadTable ask for the whole tournament instead
	 * of a single round.
	 */
	private int roundId = 0, tournamentId = 0;
	/**
	 * Parallel arrays: buildRoundMenu pairs roundIds[i] with roundTitles[i] for each submenu
	 * entry.
	 */
	private int[] roundIds;
	private String[] roundTitles;
	private String tournamentTitle;

	private TextView titleView, tablePlaceholder;
	private MenuItem changeRoundItem;
	private HorizontalScrollView horizontalScroll;

	private Adv adv;
	private LinearLayout advBox;

	/**
	 * Filled from the response; while shareUrl is still empty, the share menu item does nothing.
	 */
	private String shareUrl = "", shareTitle = "", type = "";
	HashMap<String,String> queryParams, requestHeaders;
	private String restUrl;

	/**
	 * Upper bound on how many cell widths the point column is given; extra columns are reached
	 * through the horizontal scroll.
	 */
	private int maxColumns = 3;
	private String advBannerFb = "", advBannerAm = "";

	private String title = "";

	/**
	 * Kept as an Integer so that null means the argument was absent; only then is the "id" query
	 * parameter left out.
	 */
	private Integer buttonId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity definition
		activity = (FragmentActivity) getActivity();

		// Gets arguments
		Bundle args = getArguments();
		if(args != null) {
			roundIds = args.getIntArray("ROUND_ARRAY_ID");
			roundTitles = args.getStringArray("ROUND_ARRAY_TITLE");
			tournamentId = args.getInt("TOURNAMENT_ID", 0);
			type = args.getString("TYPE", "teamtable");
			// -1 here routes loadTable to the tournament endpoint.
			roundId = args.getInt("ROUND_ID", -1);
			title = args.getString("TITLE", "");

			// containsKey is checked because getInt would return 0 for a missing key, which could
			// not be told apart from a real id.
			if(args.containsKey("BUTTON_ID"))
				buttonId = args.getInt("BUTTON_ID");
		}

		queryParams = new HashMap<>();

		if(buttonId != null)
			queryParams.put("id", buttonId.toString());

		// The template keeps its ":entity" and ":id" placeholders; only ":type" is filled now, and
		// loadTable fills the rest on each request.
		restUrl = activity.getString(R.string.ep_tournament_player_stat);
		restUrl = RestClient.replaceParam(restUrl, ":type", type);
		// The screen name is "Table" followed by the type with "table" removed and passed through
		// Toolbox.capitalize.
		setScreenName("Table" + Toolbox.capitalize(type.replace("table", "")));

		advBannerFb = activity.getString(R.string.banner_fb_ranking);
		advBannerAm = activity.getString(R.string.banner_am_ranking);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tournament_menu, menu);
		// buildRoundMenu needs this item, so the round submenu can only be built once the menu is
		// inflated.
		changeRoundItem = menu.findItem(R.id.changeRound);
		buildRoundMenu();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_teamtable, container, false);
		// Without this call onCreateOptionsMenu is never invoked and the round, legend and share
		// items never appear.
		setHasOptionsMenu(true);

		// Headers are built once and reused for both the table request and the advert request;
		// fbApp is sent as the text "true" or "false".
		requestHeaders = activity.buildAuthHeaders();
		requestHeaders.put("fbApp",""+Toolbox.hasFacebookApp(activity.getPackageManager()));

		// bind views
		bindViews();

		// Data load
		loadTable(roundId);

		return rootView;
	}

	// Data load method
	public void loadTable(int roundId) {
		String url = restUrl;

		if(roundId == -1) {
			url = RestClient.replaceParam(url, ":entity", "tournament");
			url = RestClient.replaceParam(url, ":id", ""+tournamentId);
		}
		else {
			url = RestClient.replaceParam(url, ":entity", "round");
			url = RestClient.replaceParam(url, ":id", ""+roundId);
		}

		callRestWithParams( url, "REST_TEAMTABLE", requestHeaders, queryParams);
	}

	// Menu build
	public void buildRoundMenu() {
		// Quick exit if not defined
		if(changeRoundItem == null || roundTitles == null || roundIds == null)
			return;

		// Gets submenu
		SubMenu subMenu = changeRoundItem.getSubMenu();

		if(roundIds.length > 1) {
			// Clearing first stops entries from doubling when the options menu is created again.
			subMenu.clear();

			// The loop runs over roundTitles but indexes roundIds, so roundIds must be at least as
			// long as roundTitles.
			for(int i = 0; i < roundTitles.length; i++) {
				final int current = i;
				subMenu.add(Menu.NONE, roundIds[i], i, roundTitles[i])
						.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								loadTable(roundIds[current]);
								return false;
							}
						});
			}
		}
		else {
			changeRoundItem.setVisible(false);
		}
	}

	// bind Method
	public void bindViews() {
		teamScroll = rootView.findViewById(R.id.scrollTeam);
		pointScroll = rootView.findViewById(R.id.scrollPoint);
		horizontalScroll = rootView.findViewById(R.id.horizontalScroll);
		// Both vertical scroll views report to this fragment so each can mirror the other.
		teamScroll.setScrollViewListener(this);
		pointScroll.setScrollViewListener(this);

		teamScroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		pointScroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		horizontalScroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);


		tabs = rootView.findViewById(R.id.sliding_tabs);
		int inactiveColor = activity.getResources().getColor(R.color.gray_400);
		int accentColor = activity.getResources().getColor(R.color.apptheme);
		tabs.setTabTextColors(inactiveColor, accentColor);
		// The tabs start in the order total, home, away.
		tabs.addTab(tabs.newTab().setText(getString(R.string.tt_btn_total)).setTag(TeamTableFragment.TAG_TOTAL));
		tabs.addTab(tabs.newTab().setText(getString(R.string.tt_btn_home)).setTag(TeamTableFragment.TAG_HOME));
		tabs.addTab(tabs.newTab().setText(getString(R.string.tt_btn_away)).setTag(TeamTableFragment.TAG_AWAY));
		tabs.setOnTabSelectedListener(this);

		teamList = rootView.findViewById(R.id.teamList);
		pointHeader = rootView.findViewById(R.id.pointHeader);
		pointBody = rootView.findViewById(R.id.pointBody);
		teamtableMain = rootView.findViewById(R.id.teamtableMain);
		titleView = rootView.findViewById(R.id.teamlbl);
		tablePlaceholder = rootView.findViewById(R.id.tablePlaceholder);

		advBox = rootView.findViewById(R.id.advBox);

		// Tabs stay hidden until buildHeader learns that the round uses field_factor.
		tabs.setVisibility(View.GONE);
	}

	// Methods to handle scroll event on child

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
		// Copies the position to the other view. View.scrollTo does not report a scroll when the
		// position is unchanged, so the mirror call does not bounce back and forth.
		if (scrollView == teamScroll) {
			pointScroll.scrollTo(x, y);
		}
		else if (scrollView == pointScroll) {
			teamScroll.scrollTo(x, y);
		}
	}

	// Table column tabs methods

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// The tab is identified by its displayed text compared with the string resources, not by
		// its tag; any other text falls back to total.
		if(tab.getText().equals(getString(R.string.tt_btn_home))) {
			currentSuffix = TeamTableFragment.TAG_HOME;
		}
		else if(tab.getText().equals(getString(R.string.tt_btn_away))) {
			currentSuffix = TeamTableFragment.TAG_AWAY;
		}
		else {
			currentSuffix = TeamTableFragment.TAG_TOTAL;
		}

		// Only the rows are rebuilt, because the header keys are the same for every suffix.
		refreshTable();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	// Item options

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(id == R.id.legend) {
			showLegend();
		}

		if(id == R.id.share) {
			if(!this.shareUrl.isEmpty()) {
				activity.shareLink(shareTitle, shareUrl);
			}
		}

		// Returns true for every item, so the click is treated as handled even when it matches
		// nothing here.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The title is set again on each resume so it is restored whenever this fragment becomes
		// active again.
		actionBar = activity.getSupportActionBar();

		if(actionBar != null)
			actionBar.setTitle(title);
	}

	// REST Actions

	@Override
	protected void onRestSuccess(Message msg) {
		// The tag tells apart the table response and the advert response, which share this
		// callback.
		String call = getRestTag();
		JSONObject json = getRestResult();

		if(call.equals("REST_TEAMTABLE")) {
			JSONObject data = JsonTool.getJSONObject(json, "round");

			if(data != null) {
				isPlayer = JsonTool.getBoolean(data, "team_is_player");
				canTie = JsonTool.getBoolean(data, "can_tie");
				fieldFactor = JsonTool.getBoolean(data, "field_factor");
				JsonTool.getBoolean(data, "single_round");

				String title = JsonTool.getString(data, "title", "");
				shareUrl = JsonTool.getString(data, "weburl", "");
				shareTitle = JsonTool.getString(data, "title", "");
				tournamentTitle = JsonTool.getString(data, "tournament_title", "");

				// A subtitle is shown only when several rounds exist and the round has a title;
				// otherwise it is set to an empty string.
				activity.getSupportActionBar().setSubtitle(roundIds != null && roundIds.length > 1 && !title.isEmpty() ? title : "");

				// The type argument decides the layout: "teamtable" builds fixed team columns, and
				// any other type builds columns from the "names" list.
				if(type.equals("teamtable")) {
					JSONArray teamTable = JsonTool.getJSONArray(data, "teamtable");
					if (teamTable != null) {
						try {
							// The first row alone decides whether the "fp" column exists; -1 marks
							// the key as absent, as does an empty table.
							JSONObject firstItem = teamTable.optJSONObject(0);
							int points = firstItem == null ? -1 : JsonTool.optInt(firstItem, "fp", -1);

							// hasFieldPoints decides whether buildHeader keeps the last key, "fp".
							if (points != -1) {
								hasFieldPoints = true;
							} else {
								hasFieldPoints = false;
							}

							// Stored before buildHeader and refreshTable, which both read this
							// field.
							teamTableArray = teamTable;

							JSONArray legendArray = JsonTool.getJSONArray(data, "legend");
							if (legendArray == null)
								legendArray = new JSONArray();

							// The legend is copied into an array so findJsonById can look up
							// overrides by column id.
							JSONObject[] legendItems = new JSONObject[legendArray.length()];

							for(int i = 0; i < legendArray.length(); i++)
								legendItems[i] = legendArray.getJSONObject(i);

							buildHeader(legendItems);
							refreshTable();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					try {
						loadPlayerTable(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The loading indicator is hidden only when a "round" object was present.
				activity.hideLoading();
			}

			// The advert is requested after every table response, even one without round data.
			loadAdv();
		}
		else if(call.equals("REST_ADV_TEAMTABLE")) {
			JSONObject data = JsonTool.getJSONObject(json, "ADV");

			if(data != null) {
				try {
					adv = new Adv(data);
					// The banner ids read in onCreate are passed to the advert before it is shown
					// in advBox.
					adv.setAdUnitId(advBannerFb, advBannerAm);
					adv.showAd(this, advBox);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onRestFailure(Message msg) {
		String call = getRestTag();

		// Only a failed table request shows the error screen; a failed advert request is ignored.
		if(call.equals("REST_TEAMTABLE"))
			activity.showError();
	}

	@Override
	protected void onRestError(Message msg) { activity.hideLoading(); }

	// Common Methods

	String[] labels = null;
	String[] titles = null;

	/**
	 * Works out the visible columns and their header cells. Example: all 9 keys; without "fp" this
	 * leaves 8, and when whiteLabel is false the loop stops one earlier at 7 (pt to gs, so
	 * diff_tot is dropped). With canTie false, "t" is skipped, leaving 6 cells, and the column
	 * width is capped at 3 cells. The resource label arrays must follow the same order as
	 * columnKeys.
	 */
	private void buildHeader(JSONObject[] legendItems) throws JSONException {
		String[] columnKeysTmp = columnKeys;

		if(!hasFieldPoints) {
			columnKeysTmp = Arrays.copyOf(columnKeysTmp, columnKeysTmp.length - 1);
		}

		// addTeamRow reads activeKeys, so the header and the rows use the same key list.
		activeKeys = columnKeysTmp;

		pointHeader.removeAllViews();
		titleView.setText(isPlayer ? R.string.tt_player : R.string.tt_team);
		titleView.setVisibility(View.VISIBLE);

		tabs.setVisibility(fieldFactor ? View.VISIBLE : View.GONE);

		String[] tableLabels = activity.getResources().getStringArray(R.array.table_label);
		String[] tableTitles = activity.getResources().getStringArray(R.array.teamtable_titles);

		if(!hasFieldPoints) {
			tableLabels = Arrays.copyOf(tableLabels, tableLabels.length - 1);
			tableTitles = Arrays.copyOf(tableTitles, tableTitles.length - 1);
		}

		// Without white label the last column is left out
		int whiteLabelSub = !activity.whiteLabel ? 1 : 0;

		// Arrays are sized by total index rather than by shown cells, so labels[i] matches
		// activeKeys[i]; a skipped "t" leaves a null that showLegend skips.
		labels = new String[tableLabels.length - whiteLabelSub];
		titles = new String[tableLabels.length - whiteLabelSub];

		int cellsDisplayed = 0;
		for(int i = 0; i < tableLabels.length - whiteLabelSub; i++) {
			if(!canTie && activeKeys[i].equals("t")) {
				continue;
			}

			cellsDisplayed++;

			JSONObject legendItem = findJsonById(activeKeys[i], legendItems);

			// A legend entry whose id matches the key replaces the built-in label and title with
			// the server's "label" and "name".
			if(legendItem != null) {
				labels[i] = legendItem.getString("label");
				titles[i] = legendItem.getString("name");
			}
			else {
				labels[i] = tableLabels[i];
				titles[i] = tableTitles[i];
			}

			TextView pointHeaderView = createCellWithTip(R.dimen.teamtable_row_height_head, R.dimen.teamtable_point_width, R.style.row_header, labels[i], titles[i]);
			pointHeader.addView(pointHeaderView);
		}

		LinearLayout pointColumnView = rootView.findViewById(R.id.pointColumn);
		LinearLayout.LayoutParams pointColumnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Example: 6 shown cells become 3, so the column is three point widths wide, and the rest
		// is reached by scrolling.
		cellsDisplayed = cellsDisplayed > maxColumns ? maxColumns : cellsDisplayed;
		pointColumnLayout.width = activity.getResources().getDimensionPixelSize(R.dimen.teamtable_point_width) * cellsDisplayed;

		pointColumnView.setLayoutParams(pointColumnLayout);
	}

	/**
	 * Adds one team as two views: a name row in teamList and a value row in pointBody. Both are
	 * appended in the same order, so row i of each column belongs to the same team.
	 */
	private void addTeamRow(int index) throws JSONException {
		JSONObject team = teamTableArray.getJSONObject(index);

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.row_body_team, null);
		TextView position = row.findViewById(R.id.teamPosition);
		ImageView image = row.findViewById(R.id.teamBadge);
		TextView label = row.findViewById(R.id.teamLabel);
		LinearLayout touchLayer = row.findViewById(R.id.touchLayer);

		// The rank shown is the array index plus one, so the server's order is the standings
		// order.
		position.setText((index + 1) + ".");

		// Images are loaded only while the view is active, because Glide is bound to this
		// fragment.
		if(image != null && isViewActive()) {
			Glide.with(this).load(JsonTool.getString(team.getJSONObject("team"), "badgeimg", "")).into(image);
		}

		label.setText(JsonTool.getString(team.getJSONObject("team"), "name", ""));

		// Tapping a team opens its tournament page through openTeamTournament.
		touchLayer.setOnClickListener((View v) -> openTeamTournament(team, v));

		teamList.addView(row);

		row = (LinearLayout) layoutInflater.inflate(R.layout.row_body_point, null);
		LinearLayout pointLayout = row.findViewById(R.id.pointRowLinear);

		int whiteLabelSub = !activity.whiteLabel ? 1 : 0;

		// Uses the same bounds and tie skip as buildHeader so cells line up under the headers. Key
		// example: "pt" with "H" reads "ptH", and "diff_tot" with "A" reads "diff_A"; under total,
		// "diff_tot" is read as is. A missing key shows "-".
		for(int i = 0; i < activeKeys.length - whiteLabelSub; i++) {

			if(!canTie && activeKeys[i].equals("t")) {
				continue;
			}

			// Home and away values use suffixed keys, goal difference uses "diff_" + suffix
			TextView pointRow = createCell(R.dimen.teamtable_row_height_body, R.dimen.teamtable_point_width, R.style.row_body_team, JsonTool.getString(team, !activeKeys[i].equals("diff_tot") || currentSuffix.equals(TeamTableFragment.TAG_TOTAL) ? activeKeys[i] + currentSuffix : "diff_" + currentSuffix, "-"));
			pointLayout.addView(pointRow);
		}

		pointBody.addView(row);
	}

	/**
	 * Rebuilds both columns from teamTableArray using the current suffix; an empty array hides the
	 * table and shows the placeholders instead.
	 */
	private void refreshTable() {
		teamList.removeAllViews();
		pointBody.removeAllViews();

		if(teamTableArray.length() > 0) {
			teamtableMain.setVisibility(View.VISIBLE);
			tablePlaceholder.setVisibility(View.GONE);
			showPlaceholder(false);

			for(int i = 0; i < teamTableArray.length(); i++) {
				try {
					// A JSON error is caught for each row, so a bad team row does not stop the
					// rows after it.
					addTeamRow(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			teamtableMain.setVisibility(View.GONE);
			tablePlaceholder.setVisibility(View.VISIBLE);
			showPlaceholder(true);
		}
	}

	/**
	 * Builds the player statistics table. Header cells come from "names", using "initial" or, when
	 * that is empty, "eth" as the label. Each "Table" entry adds a player row and a value row with
	 * one cell per item in its "values" array, taken in order.
	 */
	private void loadPlayerTable(JSONObject data) throws JSONException {
		JSONArray names = JsonTool.getJSONArray(data, "names");

		if(names != null) {
			pointHeader.removeAllViews();
			teamList.removeAllViews();
			pointBody.removeAllViews();

			titleView.setText(R.string.tt_player);
			titleView.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.GONE);

			String[] ids = new String[names.length()];

			labels = new String[names.length()];
			titles = new String[names.length()];

			for (int i = 0; i < names.length(); i++) {
				JSONObject o = names.getJSONObject(i);
				ids[i] =  JsonTool.getString(o, "id", "");
				String label = JsonTool.getString(o, "initial", "-");
				if(label.isEmpty())
					label = JsonTool.getString(o, "eth", "-");

				String title = JsonTool.getString(o, "title", "");

				labels[i] = label;
				titles[i] = title;

				TextView pointRow = createCellWithTip(R.dimen.teamtable_row_height_head, R.dimen.teamtable_point_width, R.style.row_header, label, title);

				pointHeader.addView(pointRow);
			}

			// A null or empty "Table" shows the placeholder instead of rows.
			JSONArray arr = JsonTool.getJSONArray(data, "Table");

			if(arr != null && arr.length() > 0) {
				teamtableMain.setVisibility(View.VISIBLE);
				showPlaceholder(false);

				for (int i = 0; i < arr.length(); i++) {
					JSONObject stat = arr.getJSONObject(i);
					JSONObject player = stat.getJSONObject("player");
					JSONObject team = stat.getJSONObject("team");
					com.norrinor.object.Team t = new com.norrinor.object.Team(team);

					LayoutInflater layoutInflater = activity.getLayoutInflater();
					LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.row_body_player, null);
					TextView position = row.findViewById(R.id.teamPosition);
					ImageView image = row.findViewById(R.id.teamBadge);
					TextView label = row.findViewById(R.id.playerLabel);
					TextView teamLabel = row.findViewById(R.id.teamLabel);
					LinearLayout touchLayer = row.findViewById(R.id.touchLayer);

					position.setText((i + 1) + ".");

					if(image != null && isViewActive()) {
						Glide.with(this).load(JsonTool.getString(player, "photourl", "")).into(image);
					}

					label.setText(JsonTool.getString(player, "name", ""));

					// When teams are players, the team name line is hidden because it would repeat
					// the player.
					if(isPlayer)
						teamLabel.setVisibility(View.GONE);
					else {
						teamLabel.setText(t.getName());
						teamLabel.setVisibility(View.VISIBLE);
					}

					// The id is read once here and captured by the click handler.
					int pid = JsonTool.getInt(player, "id");

					touchLayer.setOnClickListener((view) -> openPlayer(stat, pid, view));

					teamList.addView(row);

					JSONArray values = JsonTool.getJSONArray(stat, "values");

					// The column width is reset for each row from that row's value count, capped
					// at maxColumns, so the last row's count is the one that stays.
					LinearLayout pointColumnView = rootView.findViewById(R.id.pointColumn);
					LinearLayout.LayoutParams pointColumnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					int len = values.length() > maxColumns ? maxColumns : values.length();
					pointColumnLayout.width = activity.getResources().getDimensionPixelSize(R.dimen.teamtable_point_width) * len;

					pointColumnView.setLayoutParams(pointColumnLayout);

					row = (LinearLayout) layoutInflater.inflate(R.layout.row_body_point, null);
					LinearLayout pointLayout = row.findViewById(R.id.pointRowLinear);

					for(int j = 0; j < values.length(); j++) {
						// Each value is shown as an integer converted to text, in the same order
						// as the header cells.
						TextView pointRow = createCell(R.dimen.teamtable_player_height_body, R.dimen.teamtable_point_width, R.style.row_body_team, "" + JsonTool.getInt(values.getJSONObject(j), "value"));
						pointLayout.addView(pointRow);
					}

					pointBody.addView(row);
				}
			}
			else {
				// The placeholder box is shown, but tablePlaceholder is left as it is on this
				// path.
				teamtableMain.setVisibility(View.GONE);
				showPlaceholder(true);
			}
		}
	}

	/**
	 * Toggles the empty-state box; when shown, it sets its image and "no table" text and hides its
	 * title.
	 */
	private void showPlaceholder(boolean shown) {
		RelativeLayout placeholderBox = rootView.findViewById(R.id.placeholderBox);

		if(shown) {
			ImageView placeholderImage = rootView.findViewById(R.id.placeholderImage);
			TextView placeholderTitle = rootView.findViewById(R.id.placeholderTitle);
			TextView placeholderDesc = rootView.findViewById(R.id.placeholderDesc);

			if (isViewActive()) {
				Glide.with(this).load(R.drawable.es_nomatchcont).into(placeholderImage);
			}

			placeholderTitle.setVisibility(View.GONE);
			placeholderDesc.setText(R.string.no_teamtable_tournament);

			placeholderBox.setVisibility(View.VISIBLE);
		}
		else {
			placeholderBox.setVisibility(View.GONE);
		}
	}

	private TextView createCell(int height, int width, int style, String label) {
		// A cell without a tip gets no click handler.
		return createCellWithTip(height, width, style, label, null);
	}

	/**
	 * Makes a fixed-size centred cell whose size comes from dimension resources. A non-empty tip
	 * is shown as a short toast when the cell is tapped, which is how headers explain their
	 * abbreviations.
	 */
	private TextView createCellWithTip(int height, int width, int style, String label, String tip) {
		TextView cell = new TextView(activity);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = activity.getResources().getDimensionPixelSize(height);
		layoutParams.width = activity.getResources().getDimensionPixelSize(width);

		cell.setLayoutParams(layoutParams);
		cell.setText(label + "");
		cell.setGravity(Gravity.CENTER);
		cell.setTextAppearance(activity, style);

		if(tip != null && !tip.isEmpty()) {
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
				}
			});
		}

		return cell;
	}

	/**
	 * Linear search of the legend by "id". An entry missing "id" throws, which ends the search
	 * with null even if a later entry would match.
	 */
	private JSONObject findJsonById(String id, JSONObject[] legendItems) {
		try {
			for(int i = 0; i < legendItems.length; i++) {
				if(id.equals(legendItems[i].getString("id")))
					return legendItems[i];
			}
		} catch (JSONException e) {
			return null;
		}

		return null;
	}

	/**
	 * Opens the team page using the tournament id and title and the nested team id; if parsing
	 * fails, the fragment stays null and nothing opens.
	 */
	private void openTeamTournament(JSONObject team, View v) {
		TournamentTeamFragment fragment = null;

		try {
			fragment = new TournamentTeamFragmentBuilder(tournamentId, tournamentTitle)
					.teamIsPlayer(isPlayer).teamId(JsonTool.getInt(team.getJSONObject("team"), "id")).build();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(fragment != null)
			activity.addFragment(fragment, R.id.fragment_box);
	}

	private void openPlayer(JSONObject playerStat, int pid, View v) {
		TPlayerFragment fragment = null;

		try {
			// Gson maps the raw team JSON onto the core Team model that the player page builder
			// takes.
			Team team = (new Gson()).fromJson( playerStat.getJSONObject("team").toString(), Team.class);
			fragment = new TPlayerFragmentBuilder(team, tournamentId).playerId(pid).build();
		} catch (JSONException e) {
			Log.e("Gson", e.getMessage(), e);
		}

		if(fragment != null)
			activity.addFragment(fragment, R.id.fragment_box);

	}

	/**
	 * Joins the non-null labels and titles into two aligned multi-line texts, one "label:" per
	 * line beside its title, and shows them in a dialog after a 150 ms delay; nothing happens
	 * before any header has been built.
	 */
	private void showLegend() {
		if(labels != null && titles != null) {
			int len = labels.length;

			String strLabels = "", strTitles = "";

			for (int i = 0; i < len; i++) {
				if(labels[i] == null || titles[i] == null)
					continue;

				strLabels += labels[i] + ":";
				strTitles += titles[i];

				// A newline goes after each line except the last index, which keeps the two text
				// columns the same height.
				if (i != len - 1) {
					strLabels += "\n";
					strTitles += "\n";
				}
			}

			final Dialog dialog = new Dialog(activity);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_teamtable_legend);
			TextView tvLabels = dialog.findViewById(R.id.lbl);
			TextView tvTitles = dialog.findViewById(R.id.lbl_text);

			tvLabels.setText(strLabels);
			tvTitles.setText(strTitles);

			TextView btnClose = dialog.findViewById(R.id.btn_close);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, 150);
		}
	}

	/**
	 * The order must match the table_label and teamtable_titles resource arrays. "fp" is last so
	 * that dropping the last element removes field points, and "diff_tot" is second to last so the
	 * white-label cut drops it.
	 */
	private String[] columnKeys = new String[]{"pt", "m", "w", "t", "d", "gf", "gs", "diff_tot", "fp"};
	/**
	 * Starts as the full list; buildHeader replaces it with the trimmed list.
	 */
	private String[] activeKeys = columnKeys;

	/**
	 * Starts at total, matching the first tab, and is changed only by onTabSelected.
	 */
	private String currentSuffix = TAG_TOTAL;

	/**
	 * Runs only when adverts are enabled. The first call fetches the advert, and later calls show
	 * the stored one again without a new request.
	 */
	private void loadAdv() {
		if(activity.advEnabled) {
			if(adv == null)
				callRest(activity.getString(R.string.ep_adv), "REST_ADV_TEAMTABLE", requestHeaders);
			else
				adv.showAd(this, advBox);
		}
	}
}
