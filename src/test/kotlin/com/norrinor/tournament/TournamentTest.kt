/*
 * Drives the tournament screens inside FragmentActivity, which picks its first fragment from the
 * FRAGMENT_TARGET_KEY, TOURNAMENT_ID and LOAD_PAGE extras. Navigation is followed by waiting for
 * whichever fragment is on top. touch and menu send real touch sequences through the window root,
 * so scrolling parents, the overflow button and popup menus react as they would to a finger. Tests
 * cover standings and stat tables, rounds, legend, sharing, ads with their server click count,
 * team and player pages, media paging with a failed page asked for again, and careers.
 */
package com.norrinor.tournament

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.FragmentActivity
import com.norrinor.activity.VideoPlayerActivity
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.OrganizationInfo
import com.norrinor.forzapescaraleague.R
import com.norrinor.fragment.TeamTableFragment
import com.norrinor.fragment.TournamentHomeFragment
import com.norrinor.idle
import com.norrinor.network.resultModels.AdvKeyPath
import com.norrinor.network.resultModels.Media
import com.norrinor.signIn
import com.norrinor.stream.page.StreamPageFragment
import com.norrinor.ui.player.PlayerCareerFragment
import com.norrinor.ui.team.TeamCareerFragmentBuilder
import com.norrinor.ui.team.media.TeamMediaFragment
import com.norrinor.ui.team.media.TeamMediaFragmentBuilder
import com.norrinor.ui.team.player.TeamPlayerFragment
import com.norrinor.ui.tournament.player.TPlayerFragment
import com.norrinor.ui.tournament.team.TournamentTeamFragment
import com.norrinor.waitFor
import leagueserver.LeagueServer
import leagueserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(LeagueTestRunner::class)
class TournamentTest {

    /**
     * start sets this, so every test calls start, or table, which calls start, before any helper
     * that reads it.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Without a tournament id the extra is 0, and without a page the LOAD_PAGE extra is still put,
     * with a null value.
     */
    private fun start(target: Long, tournamentId: Int = 0, page: String? = null) {
        val intent = Intent(app(), FragmentActivity::class.java).putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, target)
                .putExtra("TOURNAMENT_ID", tournamentId).putExtra("LOAD_PAGE", page)
        activity = Robolectric.buildActivity(FragmentActivity::class.java, intent).setup().get()
    }

    /** The page added last (Glide's own fragment has no container). */
    private fun last() = activity.supportFragmentManager.fragments.lastOrNull { it.id != 0 }

    /**
     * On timeout the error is rethrown together with the current fragment list. Without that, the
     * failure would not say which fragment was on top.
     */
    private inline fun <reified T : Fragment> top(): T {
        try {
            waitFor("a ${T::class.simpleName}") { last() is T }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}; have ${activity.supportFragmentManager.fragments}")
        }
        return last() as T
    }

    /** The page [index] of [fragment]'s team pager, once shown. */
    private inline fun <reified T : Fragment> page(fragment: Fragment, index: Int): T {
        // Waits for the adapter before switching pages, then for the child fragment of type T.
        // single() fails if two such children exist.
        val pager = fragment.requireView().requireViewById<androidx.viewpager.widget.ViewPager>(R.id.team_pager)
        waitFor("the pager") { pager.adapter != null }
        pager.currentItem = index
        waitFor("page $index") { fragment.childFragmentManager.fragments.any { it is T } }
        return fragment.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Adds the fragment into the activity's fragment_box through the activity's own addFragment.
     */
    private fun open(fragment: Fragment) = activity.addFragment(fragment, R.id.fragment_box)

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun View.group(id: Int) = requireViewById<LinearLayout>(id)
    /**
     * Every child must be a TextView, otherwise the cast fails.
     */
    private fun LinearLayout.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    /** The standings or stat table of [tournamentId], opened as a notification opens it; its rows once loaded. */
    private fun table(tournamentId: Int, rows: Int): View {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_BY_ID, tournamentId, "statement")
        val view = top<TeamTableFragment>().requireView()
        // Both columns must have loaded: the team list with its row count and the point header
        // with at least one cell.
        waitFor("$rows rows") { view.group(R.id.teamList).childCount == rows && view.group(R.id.pointHeader).childCount > 0 }
        return view
    }

    /**
     * Builds the options menu off screen by calling onCreateOptionsMenu directly, so item
     * visibility can be checked without opening the overflow.
     */
    private fun menuOf(table: TeamTableFragment) = MenuBuilder(activity).also { table.onCreateOptionsMenu(it, activity.menuInflater) }

    /** A finger put down on the middle of [view], moved by [dy] and lifted, through the root of its window. */
    private fun touch(view: View, dy: Float = 0f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Takes the centre of the view in window coordinates. For example, a 100×40 view at (10,
        // 200) is touched at (60, 220).
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        (1..10).forEach { view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10, MotionEvent.ACTION_MOVE, x, y + dy * it / 10, 0)) }
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0))
        // The 400 ms of main-looper time lets clicks, scrolling and animations triggered by the
        // gesture finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** A tap on the action bar's ⋮, then on the entry [titles] of each menu that opens. */
    private fun menu(vararg titles: String) {
        val bar = activity.requireViewById<Toolbar>(R.id.toolbar)
        // The overflow button is the last child of the toolbar's only ActionMenuView. single()
        // fails if the toolbar has none or more than one.
        touch((0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ActionMenuView>().single().let { it.getChildAt(it.childCount - 1) })
        assertTrue("the menu is open", bar.isOverflowMenuShowing)
        titles.forEach { title ->
            touch(ArrayList<View>().also { shadowOf(app()).latestPopupWindow.contentView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.single())
        }
    }

    /**
     * Each row of pointBody wraps a LinearLayout whose TextViews hold the figures of that row.
     */
    private fun points(view: View, row: Int) = ((view.group(R.id.pointBody).getChildAt(row) as LinearLayout).getChildAt(0) as LinearLayout).texts()

    @Test
    fun tournamentHomeShowsItsPages() {
        signIn(1)
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        val home = top<TournamentHomeFragment>()
        waitFor("the tournament") { home.tournament != null }
        val view = home.requireView()
        assertEquals("Serie A Amatori", view.text(R.id.tournament_title))
        assertEquals("You follow this tournament", view.text(R.id.tournament_follow))
        view.findViewWithTag<Button>("gallery").performClick()
        // The gallery button starts a deep link that carries the TOURNAMENT entity type and
        // tournament id 1.
        assertEquals("com.norrinor.forzapescaraleague://gallerylist?entity=${com.norrinor.core.models.GalleryEntityType.TOURNAMENT}&id=1",
                shadowOf(activity).nextStartedActivity.dataString)
        view.findViewWithTag<Button>("statement").performClick()
        val table = top<TeamTableFragment>().requireView()
        waitFor("the standings") { table.group(R.id.teamList).childCount == 5 }
        // The table starts right below the toolbar: its top in the window equals the toolbar's
        // height.
        assertEquals(activity.requireViewById<View>(R.id.toolbar).height, IntArray(2).also { table.getLocationInWindow(it) }[1])
        assertFalse(view.requireViewById<View>(R.id.tournament_title).isShown)
        activity.onBackPressed()
        // Going back shows the tournament page again, with the bar's title reset and no subtitle.
        assertTrue(view.requireViewById<View>(R.id.tournament_title).isShown)
        assertEquals("Serie A Amatori" to null, activity.supportActionBar!!.let { it.title to it.subtitle })
        view.findViewWithTag<Button>("news").performClick()
        top<StreamPageFragment>()
        assertFalse(view.requireViewById<View>(R.id.tournament_title).isShown)
    }

    @Test
    fun standingsWithLegendTabsRoundsAndAd() {
        val view = table(1, 5)
        // Both columns use the same 44 px row height, so team names line up with their figures.
        assertEquals(List(5) { 44 }, (0 until 5).map { view.group(R.id.teamList).getChildAt(it).height })
        assertEquals(List(5) { 44 }, (0 until 5).map { view.group(R.id.pointBody).getChildAt(it).height })
        assertEquals("Pescatori", (view.group(R.id.teamList).getChildAt(0) as View).text(R.id.teamLabel))
        assertEquals(listOf("P", "G", "W", "D", "L", "GF", "GA", "GD"), view.group(R.id.pointHeader).texts())
        // Figures of the first row: 4 points from 2 games, with 1 won, 1 drawn, 0 lost, 4 scored,
        // 1 conceded and a difference of 3. The second tab changes them.
        assertEquals(listOf("4", "2", "1", "1", "0", "4", "1", "3"), points(view, 0))
        val tabs = view.requireViewById<com.google.android.material.tabs.TabLayout>(R.id.sliding_tabs)
        assertEquals(View.VISIBLE, tabs.visibility)
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("1", "1", "0", "1", "0", "1", "1", "0"), points(view, 0))

        // "Change round" opens a second menu. Choosing "Girone A" reloads a table of 3 rows.
        menu("Change round", "Girone A")
        waitFor("round 11") { view.group(R.id.teamList).childCount == 3 }

        menu("Legend")
        assertTrue(ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.lbl).text.startsWith("P:\nG:\nW:\nD:"))
        ShadowDialog.getLatestDialog().dismiss()
        menu("Share")
        // The share menu sends the tournament's web page inside a chooser intent.
        assertEquals("http://localhost:18089/web/tournament/1", shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val ad = view.group(R.id.advBox)
        waitFor("the ad") { ad.childCount == 1 }
        (ad.getChildAt(0) as ImageView).performClick()
        assertEquals("http://localhost:18089/web/sponsor/401", shadowOf(activity).nextStartedActivity.dataString)
        // Opening the ad also records the click on the server, which lands asynchronously, hence
        // the wait.
        waitFor("the click on the server") { LeagueServer.find("ads", 401)!!.int("clicks") == 1 }

        (view.group(R.id.teamList).getChildAt(1) as View).requireViewById<View>(R.id.touchLayer).performClick()
        val team = top<TournamentTeamFragment>()
        assertEquals(101, team.teamId)
        touch(team.requireView().requireViewById(R.id.team_subtitle))
        // Touching the subtitle neither changes the top fragment nor starts an activity.
        assertEquals(team to null, top<Fragment>() to shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun oneRoundWithoutLegendNorTies() {
        val view = table(2, 2)
        // Tournament 2 has no ties, so there is no D column, and points appear first as "Pt".
        assertEquals(listOf("Pt", "P", "W", "L", "GF", "GA", "GD"), view.group(R.id.pointHeader).texts())
        assertEquals(View.GONE, view.requireViewById<View>(R.id.sliding_tabs).visibility)
        assertFalse(menuOf(top()).findItem(R.id.changeRound).isVisible)
        // toString() on a null subtitle would give "null", so this checks for an empty subtitle,
        // not a missing one.
        assertEquals("", activity.supportActionBar!!.subtitle.toString())
    }

    @Test
    fun emptyTableShowsThePlaceholder() {
        // Tournament 3 has no standings, so the placeholder replaces the table.
        start(FragmentActivity.FRAGMENT_TOURNAMENT_BY_ID, 3, "statement")
        val view = top<TeamTableFragment>().requireView()
        waitFor("the placeholder") { view.requireViewById<View>(R.id.placeholderBox).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.requireViewById<View>(R.id.teamtableMain).visibility)
        assertEquals("No standings for this tournament yet", view.text(R.id.placeholderDesc))
    }

    @Test
    fun statTableOpensThePlayerInTheTournament() {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        val home = top<TournamentHomeFragment>()
        waitFor("the tournament") { home.tournament != null }
        home.requireView().findViewWithTag<Button>("scorers").performClick()
        val view = top<TeamTableFragment>().requireView()
        waitFor("4 scorers") { view.group(R.id.teamList).childCount == 4 }
        val first = view.group(R.id.teamList).getChildAt(0) as View
        assertEquals("Mario Rossi" to "Delfini", first.text(R.id.playerLabel) to first.text(R.id.teamLabel))
        // Scorer rows are 56 px high in both columns, taller than the 44 px standings rows.
        assertEquals(56 to 56, first.height to view.group(R.id.pointBody).getChildAt(0).height)
        assertEquals(listOf("3"), points(view, 0))
        first.requireViewById<View>(R.id.touchLayer).performClick()
        val player = top<TPlayerFragment>().requireView()
        waitFor("the figures") { player.group(R.id.player_rows).childCount == 3 }
        assertEquals(listOf("Goals: 3", "Assists: 1", "Yellow cards: 0"), player.group(R.id.player_rows).texts())
        assertEquals("Delfini", player.text(R.id.player_subtitle))
    }

    @Test
    fun teamInTournamentHasPlayersAndMedia() {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        open(com.norrinor.ui.tournament.team.TournamentTeamFragmentBuilder(1, "Serie A Amatori").teamId(101).build())
        val team = top<TournamentTeamFragment>()
        waitFor("the team") { team.requireView().text(R.id.team_name) == "Delfini" }
        val players = page<TeamPlayerFragment>(team, 0)
        val list = players.requireView().requireViewById<RecyclerView>(R.id.contentView)
        waitFor("staff and players") { list.adapter!!.itemCount == 5 }
        val adapter = list.adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>
        // Item 0 and item 3 are TextHeader rows and the others are Player rows. The cast fails if
        // an item is neither.
        assertEquals(listOf("Players", "Mario Rossi", "Dario Bruni", "Staff", "Luca Verdi"),
                (0 until 5).map { (adapter.getItem(it) as? com.norrinor.core.models.Player)?.name ?: (adapter.getItem(it) as com.norrinor.network.resultModels.TextHeader).title })
        // The staff member at position 4 cannot be clicked.
        assertFalse(adapter.getItem(4)!!.isEnabled)
        players.onItemClick(null, 1)
        // Clicking the player at position 1 opens player 201 within the tournament.
        assertEquals(201, top<TPlayerFragment>().playerId)

        val media = page<TeamMediaFragment>(team, 1)
        waitFor("the media") { media.requireView().requireViewById<RecyclerView>(R.id.contentView).adapter!!.itemCount >= 3 }
        media.onItemClick(null, 0)
        val video = shadowOf(activity).nextStartedActivity
        // A video item opens the in-app player with the file address in video_url. The photo at
        // position 1 opens a web page with ACTION_VIEW.
        assertEquals(VideoPlayerActivity::class.java.name to "http://localhost:18089/media/goal1.mp4", video.component!!.className to video.getStringExtra("video_url"))
        media.onItemClick(null, 1)
        assertEquals(Intent.ACTION_VIEW to "http://localhost:18089/web/video/2", shadowOf(activity).nextStartedActivity.let { it.action to it.dataString })
    }

    @Test
    fun unknownMediaTypeAndNoMediaDoNothing() {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        open(com.norrinor.ui.team.media.TeamMediaFragmentBuilder(101).tournamentId(2).build())
        val media = top<TeamMediaFragment>()
        waitFor("the slides") { media.requireView().requireViewById<RecyclerView>(R.id.contentView).adapter!!.itemCount >= 1 }
        media.onItemClick(null, 0)
        // Team 101 in tournament 2 has an item of an unknown type, and clicking it starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        open(com.norrinor.ui.team.media.TeamMediaFragmentBuilder(102).tournamentId(1).build())
        val none = top<TeamMediaFragment>().requireView()
        waitFor("the empty state") { none.requireViewById<View>(R.id.placeholderBox).visibility == View.VISIBLE }
        assertEquals("No videos or photos yet", none.text(R.id.placeholderDesc))
        // Team 102 has no media, so it shows the placeholder, with pull-to-refresh disabled.
        assertFalse(none.requireViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled)
    }

    private fun TeamMediaFragment.list() = requireView().requireViewById<RecyclerView>(R.id.contentView)
    private fun TeamMediaFragment.spinning() = requireView().requireViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing

    @Test
    fun mediaKeepTheirPageAndStopLoadingWhenTheirViewIsMadeAgain() {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        val media = TeamMediaFragmentBuilder(101).tournamentId(1).build()
        // Detaching and reattaching with commitNow destroys and recreates the fragment's view
        // while keeping the same instance.
        val remake = { activity.supportFragmentManager.run { beginTransaction().detach(media).commitNow(); beginTransaction().attach(media).commitNow() } }
        open(media)
        // Applies open's transaction before remake, so the detach acts on an added fragment.
        activity.supportFragmentManager.executePendingTransactions()
        remake() // while the first page loads
        waitFor("the media") { media.list().adapter!!.itemCount == 3 }
        assertFalse(media.spinning())
        remake()
        assertEquals(3, media.list().adapter!!.itemCount)
        // After a second rebuild the 3 loaded items are still shown and no spinner restarts.
        assertFalse(media.spinning())
    }

    @Test
    fun aFailedPageOfMediaIsAskedForAgain() {
        val medias = LeagueServer.table("medias")
        // Adds 8 photos whose url is their index, "0" to "7", so the media no longer fit on one
        // page.
        repeat(8) { medias.add(JsonObject().apply { addProperty("team_id", 101); addProperty("tournament_id", 1); addProperty("type", "photo"); addProperty("url", "$it") }) }
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        open(TeamMediaFragmentBuilder(101).tournamentId(1).build())
        val list = top<TeamMediaFragment>().list()
        // Scrolling to 0, 4 and the last item, with 50 ms of looper time after each, makes the
        // list ask for its next page.
        val toEnd = { listOf(0, 4, list.adapter!!.itemCount - 1).forEach { list.scrollToPosition(it); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } }
        // The first page holds 10 items. If the server returns the table in order, the 3 existing
        // items and photos "0" to "6" fill it, which leaves "7" for the next page.
        waitFor("the first page") { list.adapter!!.itemCount == 10 }
        // A team_id that is not a number makes the next page fail.
        val broken = JsonObject().apply { addProperty("team_id", "none") }
        synchronized(LeagueServer) { // the server answers once the progress row shows
            medias.add(broken)
            // 11 items means the 10 media plus the progress row.
            waitFor("the next page asked for") { toEnd(); list.adapter!!.itemCount == 11 }
        }
        // After the failure the progress row is removed and the count returns to 10.
        waitFor("the failed page given back") { list.adapter!!.itemCount == 10 }
        synchronized(LeagueServer) { medias.remove(broken) }
        // Once the broken row is gone, scrolling again asks for the page once more, and position
        // 10 becomes the photo "7".
        waitFor("the next page") { toEnd(); (list.adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>).getItem(10).let { it is Media && it.url == "7" } }
    }

    @Test
    fun aTournamentWithGroupsCanBeSerialized() {
        val tournament = com.norrinor.`object`.Tournament(org.json.JSONObject(LeagueServer.find("tournaments", 1).toString()))
        // writeObject throws if any object reachable from the tournament, its groups included, is
        // not Serializable. Not throwing is the whole test.
        java.io.ObjectOutputStream(java.io.ByteArrayOutputStream()).writeObject(tournament)
    }

    @Test
    fun anAdOfAnUnknownSourceIsEmptyAndOneWithoutAddressStillCountsItsClick() {
        start(FragmentActivity.FRAGMENT_TOURNAMENT_CURRENT, 1)
        val home = top<TournamentHomeFragment>()
        // Parses the ad inside a {"ADV": …} wrapper with a Gson that reads only @Expose fields,
        // then sets its ad unit ids before a view is built.
        val adv = { json: String -> com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"ADV\":$json}", AdvKeyPath::class.java).adv.apply { setAdUnitId("fb", "admob") } }
        // An unknown source gives a plain View rather than an ad view.
        assertEquals(View::class.java, adv("{\"source\":\"other\"}").getAdView(home).javaClass)
        // An ad with an id but no address still reports its click, and the server count for ad 401
        // reaches 1.
        adv("{\"source\":\"norrinor\",\"id\":401}").getAdView(home).performClick()
        waitFor("the click on the server") { LeagueServer.find("ads", 401)!!.int("clicks") == 1 }
    }

    @Test
    fun careersOfTheUserAndOfATeam() {
        signIn(1)
        // organizationInfo is set before start, so the career screen finds it when it loads.
        CommonInjector.getComponent().sessionStore().organizationInfo = OrganizationInfo(1, true, 1, null, null)
        start(FragmentActivity.FRAGMENT_PLAYER_STATS)
        val career = top<PlayerCareerFragment>().requireView()
        waitFor("the career") { career.group(R.id.player_rows).childCount > 0 }
        assertEquals("Mario Rossi", career.text(R.id.player_title))
        assertEquals(listOf("Tournaments", "Serie A Amatori (Delfini)", "Goals: 3", "Assists: 1", "Yellow cards: 0",
                "Coppa Primavera (Delfini)", "Goals: 2", "Assists: 0", "Yellow cards: 0",
                "Memberships", "2023/24: Certificate valid", "2024/25: Certificate pending"), career.group(R.id.player_rows).texts())

        open(TeamCareerFragmentBuilder().teamId(101).build())
        val team = top<com.norrinor.ui.team.TeamCareerFragment>()
        waitFor("the team career") { team.requireView().group(R.id.career_rows).childCount == 10 }
        // The team career has 10 rows, and the first 5 describe the first tournament.
        assertEquals(listOf("Serie A Amatori", "Points: 4", "Played: 2", "Won: 1", "Goals: 3"), team.requireView().group(R.id.career_rows).texts().take(5))
        // on a small screen the page scrolls up to its tabs and list
        touch(team.requireView().requireViewById(R.id.team_name), -400f)
        val tabs = team.requireView().requireViewById<View>(R.id.team_tabs)
        val listTop = IntArray(2).also { tabs.getLocationInWindow(it) }[1] + tabs.height
        // After the drag, the top of the list, measured just below the tabs, must lie in the upper
        // half of the window.
        assertTrue("list from $listTop of ${activity.window.decorView.height}", listTop < activity.window.decorView.height / 2)
        val players = page<TeamPlayerFragment>(team, 0)
        waitFor("the players") { players.requireView().requireViewById<RecyclerView>(R.id.contentView).adapter!!.itemCount == 5 }
        players.onItemClick(null, 1)
        // Clicking a player on the team's page opens that player's career.
        top<PlayerCareerFragment>()
    }
}
