/*
 * Robolectric tests for the search screen, opened in FragmentActivity with its three tabbed pages
 * (tournaments, players, teams), and for TournamentListActivity. The search tests type into the
 * input and let the debounce pass. They then read each page's FlexibleAdapter items and click or
 * long-click the rows, checking the fragment that opens or the follows table. The list tests cover
 * paging by twenty, pull-to-refresh, the empty state, the retry row and the follow icon. Between
 * steps, tests add or remove LeagueServer rows, such as the selected organization, to make the
 * next load succeed, fail or grow. Each time data changes, laidOut is called again so that the
 * RecyclerViews bind new rows.
 */
package com.norrinor.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.FragmentActivity
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Organization
import com.norrinor.forzapescaraleague.R
import com.norrinor.fragment.TournamentHomeFragment
import com.norrinor.idle
import com.norrinor.network.resultModels.search.PlayerSearch
import com.norrinor.network.resultModels.search.TeamSearch
import com.norrinor.network.resultModels.search.TournamentSearch
import com.norrinor.signIn
import com.norrinor.ui.player.PlayerCareerFragment
import com.norrinor.ui.search.SearchFragment
import com.norrinor.ui.search.page.SearchPageFragment
import com.norrinor.ui.team.TeamCareerFragment
import com.norrinor.ui.tournament.list.TournamentAdapter
import com.norrinor.ui.tournament.list.TournamentItemViewHolder
import com.norrinor.ui.tournament.list.TournamentListActivity
import com.norrinor.ui.tournament.list.TournamentListPagerAdapter
import com.norrinor.waitFor
import eu.davidea.flexibleadapter.FlexibleAdapter
import leagueserver.LeagueServer
import leagueserver.int
import leagueserver.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Signed in as user 1 with the favourite organizations loaded and Forza Pescara League (1) selected, as the splash screen leaves it. */
private fun signedInToOrganization() {
    signIn(1)
    CommonInjector.getComponent().sessionStore().apply {
        // Only organizations with id 1 or 2 go into the session, with 1 selected.
        organizations = LeagueServer.table("organizations").filter { it.int("id") <= 2 }
                .map { LeagueServer.gson.fromJson(it, Organization::class.java) }.toMutableList()
        setSelectedOrganizationId(1)
    }
}

/**
 * Measures and lays out the whole window at 480x800 so that the RecyclerViews bind holders for
 * their current items. It returns the activity so that calls can chain.
 */
private fun Activity.laidOut() = apply {
    val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
    window.decorView.apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
}

/**
 * Fails with !! when the position has no bound holder, for example if the list has not been laid
 * out since its data changed.
 */
private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
/**
 * The new rows belong to organization 1, with ids from 1000 and titles counted from 1. For count
 * 25 that gives ids 1000..1024 and "Torneo 1".."Torneo 25". They carry no season field.
 */
private fun addTournaments(count: Int) = repeat(count) { i ->
    LeagueServer.table("tournaments").add(JsonObject().apply {
        addProperty("id", 1000 + i); addProperty("organization_id", 1); addProperty("title", "Torneo ${i + 1}")
    })
}
/**
 * Returns the followed entity ids in table order, so new follows appear after any rows already
 * there.
 */
private fun follows(type: String) = LeagueServer.table("follows").filter { it.int("user_id") == 1 && it.str("type") == type }.map { it.int("entity_id") }

@RunWith(LeagueTestRunner::class)
class SearchTest {

    /**
     * open sets this, so every test must call open before using any other helper.
     */
    private lateinit var searchActivity: FragmentActivity

    private fun open() {
        signedInToOrganization()
        searchActivity = Robolectric.buildActivity(FragmentActivity::class.java, Intent(app(), FragmentActivity::class.java)
                .putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, FragmentActivity.FRAGMENT_SEARCH)).setup().get()
        searchActivity.laidOut()
        Thread.sleep(500) // the field's first (empty) value passes the 400 ms debounce and is skipped
        // Runs the main-looper work queued by that skipped first value before the test types
        // anything.
        idle()
    }

    private fun input() = searchActivity.findViewById<EditText>(R.id.search_input)
    private fun type(text: String) = input().setText(text)
    private fun screen() = searchActivity.supportFragmentManager.findFragmentById(R.id.fragment_box)!!
    /**
     * The SearchFragment is looked up among all fragments rather than in fragment_box, because
     * fragment_box holds the career or home screen after a row click. The tab index picks the
     * pager page: 0 tournaments, 1 players, 2 teams, as the tests use them.
     */
    private fun page(tab: Int) = (searchActivity.supportFragmentManager.fragments.first { it is SearchFragment } as SearchFragment).pagerAdapter.getItem(tab) as SearchPageFragment
    private fun SearchPageFragment.list() = requireView().findViewById<RecyclerView>(R.id.contentView)
    /**
     * mapNotNull drops any item that is not one of the three result types, so only result names
     * are compared.
     */
    private fun SearchPageFragment.names() = (list().adapter as FlexibleAdapter<*>).currentItems.mapNotNull {
        when (it) { is TournamentSearch -> it.title; is PlayerSearch -> it.name; is TeamSearch -> it.name; else -> null }
    }
    /**
     * Each poll lays the window out again so that newly delivered results are bound before names
     * are compared.
     */
    private fun SearchPageFragment.shows(vararg expected: String) = waitFor("${expected.toList()}") { searchActivity.laidOut(); names() == expected.toList() }
    private fun SearchPageFragment.row(position: Int) = searchActivity.laidOut().let { list().row(position) }
    private fun SearchPageFragment.message() = requireView().text(R.id.errorMessage)
    private fun SearchPageFragment.showsMessage() = requireView().findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE

    /** A tab tap scrolls the pager smoothly; the scroll is run to its end, when the page's search runs. */
    private fun showTab(tab: Int) {
        searchActivity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)!!.select()
        val pager = searchActivity.findViewById<ViewPager>(R.id.view_pager)
        // Ten steps of 100 ms advance the main looper by one second. computeScroll after each step
        // moves the pager's smooth scroll on, so the page settles and its search can run.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); pager.computeScroll() }
        assertEquals(tab, pager.currentItem)
    }

    @Test
    fun typingSearchesTournamentsAndATournamentOpensItsHome() {
        open()
        // The hint names the organization selected by signedInToOrganization.
        assertEquals("Search in Forza Pescara League", input().hint)
        assertEquals("Type at least 3 characters to search", page(0).message())
        type("coppa")
        page(0).shows("Coppa Primavera")
        // Only the shown tab has searched so far, so the players page is still empty.
        assertTrue(page(1).names().isEmpty())
        page(0).row(0).performClick()
        idle()
        assertTrue(screen() is TournamentHomeFragment)
        // The tournament home receives the clicked result's id, 2, as TOURNAMENT_ID.
        assertEquals(2, screen().requireArguments().getInt("TOURNAMENT_ID"))
    }

    @Test
    fun switchingTabsSearchesPlayersAndTeamsAndTheirRowsOpenTheCareers() {
        open()
        type("ross")
        // "ross" matches no tournament, so page 0 shows the message that offers another
        // organization before the test moves to the players tab.
        waitFor("no tournament") { page(0).showsMessage() && page(0).message().startsWith("What you are looking for") }
        showTab(1)
        page(1).shows("Mario Rossi")
        page(1).row(0).performClick()
        idle()
        assertEquals(201, (screen() as PlayerCareerFragment).requireArguments().getInt("playerId"))
        // Popping the career screen returns to the search screen, so the same input can be typed
        // into again.
        searchActivity.supportFragmentManager.popBackStackImmediate()
        type("delfini")
        waitFor("no player") { page(1).showsMessage() }
        showTab(2)
        page(2).shows("Delfini")
        page(2).row(0).performClick()
        idle()
        assertEquals(101, (screen() as TeamCareerFragment).requireArguments().getInt("teamId"))
    }

    @Test
    fun resultsComeTwentyAPageAsTheListScrolls() {
        // With 25 added tournaments all titled "Torneo N", the query matches 25 results: a first
        // page of 20 and a second page of 5.
        addTournaments(25)
        open()
        type("torneo")
        waitFor("the first page") { page(0).names().size == 20 }
        waitFor("the second page") {
            searchActivity.laidOut()
            // Scrolling to the last row on each poll is what asks for the next page; names only
            // reaches 25 after that request answers.
            page(0).list().scrollToPosition(page(0).list().adapter!!.itemCount - 1)
            page(0).names().size == 25
        }
        assertEquals((1..25).map { "Torneo $it" }, page(0).names())
    }

    @Test
    fun queriesUnderThreeCharactersAreNotSearchedAndTheSearchKeyWarns() {
        open()
        // "co " has three characters with the trailing space, and it is still treated as too
        // short.
        type("co ")
        // 600 ms is past the 400 ms debounce, so the text has been handled and skipped by the time
        // idle runs.
        Thread.sleep(600)
        idle()
        assertTrue(page(0).showsMessage())
        assertEquals("Type at least 3 characters to search", page(0).message())
        // The search key with a short query shows an alert carrying the same message.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Type at least 3 characters to search", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // with 3 characters the key searches at once, before the debounce
        type("cop")
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Nothing is idled between the key and these checks, so the search must start
        // synchronously: the message is hidden and refreshing is already on.
        assertFalse(page(0).showsMessage())
        assertTrue(page(0).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        page(0).shows("Coppa Primavera")
    }

    @Test
    fun noResultsOfferAnotherOrganizationAndAFailedSearchShowsTheSame() {
        open()
        type("zzz")
        waitFor("no result") { page(0).showsMessage() && page(0).requireView().text(R.id.errorTitle) == "No results in Forza Pescara League" }
        assertEquals("What you are looking for may be in another organization", page(0).message())
        val button = page(0).requireView().findViewById<TextView>(R.id.errorButton)
        assertEquals("Change organization", button.text.toString())
        button.performClick()
        // The error button starts an activity on this URI, which the shadow records as the next
        // started activity.
        assertEquals("com.norrinor.forzapescaraleague://organization-chooser", shadowOf(searchActivity).nextStartedActivity.dataString)

        type("coppa")
        page(0).shows("Coppa Primavera")
        // Removing organization 1 from the server makes the next search fail. The failure is
        // expected to show the same no-results title as an empty result.
        LeagueServer.table("organizations").removeIf { it.int("id") == 1 }
        type("serie")
        waitFor("the failed search") { page(0).showsMessage() }
        assertEquals("No results in Forza Pescara League", page(0).requireView().text(R.id.errorTitle))
    }

    @Test
    fun longPressFollowsATournamentOrATeamOnTheServer() {
        open()
        type("coppa")
        page(0).shows("Coppa Primavera")
        page(0).row(0).performLongClick()
        // The expected list shows that user 1 already followed tournament 1; the long-press
        // appends tournament 2.
        waitFor("the followed tournament") { follows("tournament") == listOf(1, 2) }
        // The text is typed while tab 0 is shown, and showTab then runs the teams search for it.
        type("gabbiani")
        showTab(2)
        page(2).shows("Gabbiani")
        page(2).row(0).performLongClick()
        waitFor("the followed team") { follows("team") == listOf(102) }
    }

    private fun SearchPageFragment.scrolledToEnd() = apply { searchActivity.laidOut(); list().scrollToPosition(list().adapter!!.itemCount - 1) }

    @Test
    fun aPageWhoseViewIsMadeAgainAddsTheNextPageOnce() {
        addTournaments(25)
        open()
        type("torneo")
        waitFor("the first page") { page(0).names().size == 20 }
        // Detaching and attaching page 0 rebuilds its view while its results stay in place.
        page(0).requireFragmentManager().run { beginTransaction().detach(page(0)).commitNow(); beginTransaction().attach(page(0)).commitNow() }
        waitFor("the second page") { page(0).scrolledToEnd().names().size >= 25 }
        // Exactly 25 names in order means the rebuilt view asked for the second page once and
        // added no duplicates.
        assertEquals((1..25).map { "Torneo $it" }, page(0).names())
    }

    @Test
    fun aFailedPageStopsLoadingAndTheSameQueryCanBeSearchedAgain() {
        addTournaments(25)
        open()
        type("torneo")
        waitFor("the first page") { page(0).names().size == 20 }
        val organization = LeagueServer.find("organizations", 1)!!
        // The organization is removed after the first page, so only the next page's request fails.
        LeagueServer.table("organizations").remove(organization)
        waitFor("the failed page") { page(0).scrolledToEnd().showsMessage() }
        assertFalse(page(0).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        LeagueServer.table("organizations").add(organization)
        // The same query is sent again with the search key once the organization is back. Both
        // pages must reload, giving 25 names again.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("both pages") { page(0).scrolledToEnd().names().size == 25 }
    }
}

@RunWith(LeagueTestRunner::class)
class TournamentListTest {

    /**
     * open sets this, so each test calls open first; the last test builds the activity itself
     * instead.
     */
    private lateinit var activity: TournamentListActivity

    private fun open(serverChange: () -> Unit = {}) {
        signedInToOrganization()
        // serverChange runs after sign-in but before the activity is built, so the first load
        // already sees the altered tables.
        serverChange()
        activity = Robolectric.buildActivity(TournamentListActivity::class.java).setup().get()
        activity.laidOut()
    }

    private fun list() = activity.laidOut().findViewById<RecyclerView>(R.id.recyclerViewId)
    private fun adapter() = list().adapter as TournamentAdapter
    private fun titles() = adapter().currentList.orEmpty().map { it.title }
    /**
     * The item count is also checked so that a trailing loading or retry row makes the wait keep
     * polling.
     */
    private fun shows(vararg expected: String) = waitFor("the tournaments ${expected.toList()}") { titles() == expected.toList() && adapter().itemCount == expected.size }
    private fun swipe() = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_id)
    /**
     * SwipeRefreshLayout does not call its listener when refreshing is set in code, so this reads
     * the private mListener field by reflection and calls onRefresh directly, as a user's pull
     * would.
     */
    private fun pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    private fun emptyState() = activity.findViewById<View>(R.id.empty_state_id)

    @Test
    fun suggestedTournamentsAreListedAndARowOpensTheTournamentHome() {
        open()
        assertEquals("Forza Pescara League", activity.supportActionBar!!.subtitle)
        // These are organization 1's two tournaments, in the order the server returns them.
        shows("Serie A Amatori", "Coppa Primavera")
        assertEquals(View.GONE, emptyState().visibility)
        assertEquals("Montesilvano", list().row(1).text(R.id.item_subtitle))
        // The follow icon is hidden on tournament 1, which user 1 already follows, and shown on
        // tournament 2.
        assertEquals(View.GONE, list().row(0).findViewById<View>(R.id.item_image_follow).visibility)
        assertEquals(View.VISIBLE, list().row(1).findViewById<View>(R.id.item_image_follow).visibility)
        list().row(0).performClick()
        // A row click starts FragmentActivity on the current-tournament target with that row's id,
        // 1.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(FragmentActivity::class.java.name, it.component!!.className)
            assertEquals(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, it.getLongExtra(FragmentActivity.FRAGMENT_TARGET_KEY, 0))
            assertEquals(1, it.getIntExtra("TOURNAMENT_ID", 0))
        }
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals(FragmentActivity.FRAGMENT_SEARCH, shadowOf(activity).nextStartedActivity.getLongExtra(FragmentActivity.FRAGMENT_TARGET_KEY, 0))
    }

    @Test
    fun theFollowIconFollowsOnTheServerAndSaysSo() {
        open()
        shows("Serie A Amatori", "Coppa Primavera")
        val icon = list().row(1).findViewById<View>(R.id.item_image_follow)
        // The icon hides at once on click, before the server's answer; the snackbar appears only
        // after that answer, and the follows table then holds 1 and 2.
        icon.performClick()
        assertEquals(View.GONE, icon.visibility)
        waitFor("the snackbar") { activity.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(listOf(1, 2), follows("tournament"))
        assertEquals("You follow Coppa Primavera", activity.findViewById<View>(R.id.root_container).text(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun theListPagesByTwentyAndAPullReloadsIt() {
        // 21 added plus 2 seeded make 23 tournaments: a first page of 20 and a second of 3, with
        // "Torneo 21" last.
        addTournaments(21)
        open()
        waitFor("both pages") { titles().size == 23 }
        assertEquals("Torneo 21", titles().last())
        // After the added rows are removed, the pull must reload from the first page and show only
        // the two seeded tournaments.
        LeagueServer.table("tournaments").removeIf { it.int("id") >= 1000 }
        pull()
        shows("Serie A Amatori", "Coppa Primavera")
        assertFalse(swipe().isRefreshing)
    }

    @Test
    fun withoutTournamentsTheEmptyStateShowsUntilAPullFindsSome() {
        // The removed rows are kept so that the same tournaments can be put back before the pull.
        val seeded = LeagueServer.table("tournaments").filter { it.int("organization_id") == 1 }
        LeagueServer.table("tournaments").removeAll(seeded)
        open()
        waitFor("the empty state") { emptyState().visibility == View.VISIBLE }
        assertEquals("This organization has no tournaments yet", activity.findViewById<View>(R.id.root_container).text(R.id.empty_tv_id))
        LeagueServer.table("tournaments").addAll(seeded)
        pull()
        shows("Serie A Amatori", "Coppa Primavera")
        assertEquals(View.GONE, emptyState().visibility)
    }

    @Test
    fun aFailedFirstLoadShowsARetryRowThatReloads() {
        val organization = LeagueServer.find("organizations", 1)!!
        // With the selected organization removed before the first load, the list fails and shows
        // one row with the error and a retry button.
        open { LeagueServer.table("organizations").remove(organization) }
        waitFor("the retry row") { adapter().itemCount == 1 && list().findViewHolderForAdapterPosition(0) != null }
        val row = list().row(0)
        assertEquals("A network error occurred", row.text(R.id.error_msg))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.retry).visibility)
        assertFalse(swipe().isRefreshing)
        // The organization is restored before retry is clicked, so the reload succeeds and the
        // error row is replaced by both tournaments.
        LeagueServer.table("organizations").add(organization)
        row.findViewById<View>(R.id.retry).performClick()
        shows("Serie A Amatori", "Coppa Primavera")
        assertEquals(View.GONE, emptyState().visibility)
    }

    @Test
    fun aRowBoundAgainToATournamentWithoutSeasonHidesTheSeason() {
        // The added tournament has no season field, so item 2 is a tournament without a season.
        addTournaments(1)
        open()
        shows("Serie A Amatori", "Coppa Primavera", "Torneo 1")
        val region = list().row(0).findViewById<TextView>(R.id.item_region)
        assertEquals("Season 2023/24", region.text.toString())
        (list().findViewHolderForAdapterPosition(0) as TournamentItemViewHolder).bind(adapter().currentList!![2])
        assertEquals(View.GONE, region.visibility)
    }

    @Test
    fun laterPagesOfTheFollowedListHoldFollowedTournamentsOnly() {
        addTournaments(25)
        (1000..1020).forEach { id -> LeagueServer.table("follows").add(JsonObject().apply { addProperty("user_id", 1); addProperty("type", "tournament"); addProperty("entity_id", id) }) }
        signedInToOrganization()
        // The activity is built step by step so that the pager's adapter can be replaced between
        // create and start with one whose third argument is false.
        activity = Robolectric.buildActivity(TournamentListActivity::class.java).create().apply {
            get().findViewById<ViewPager>(R.id.viewpager).adapter = TournamentListPagerAdapter(get(), get().supportFragmentManager, false)
        }.start().postCreate(null).resume().visible().get()
        waitFor("the second page") { titles().size > 20 }
        // The expected titles are tournament 1 plus Torneo 1..21, the tournaments user 1 follows.
        // That is 22 items over two pages, with Coppa Primavera and Torneo 22..25 left out.
        assertEquals(listOf("Serie A Amatori") + (1..21).map { "Torneo $it" }, titles())
    }
}
