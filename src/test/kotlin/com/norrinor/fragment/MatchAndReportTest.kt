/*
 * Drives the match detail screen and the match report flow through a FragmentActivity started with
 * a fragment target and an optional match id, reading results from views and from the LeagueServer
 * tables. Each test first waits, through top(), for the expected fragment in fragment_box and then
 * for the data it loads, before asserting. Recycler views are measured and laid out by hand so
 * that their view holders exist. The report tests sign a user in, open the list, then a match
 * report, then a player, edit figures through the plus, clear and text controls, and check the
 * JSON that the send stores in match_reports.
 */
package com.norrinor.fragment

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.FragmentActivity
import com.norrinor.app
import com.norrinor.forzapescaraleague.R
import com.norrinor.idle
import com.norrinor.signIn
import com.norrinor.waitFor
import leagueserver.LeagueServer
import leagueserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@RunWith(LeagueTestRunner::class)
class MatchAndReportTest {

    /**
     * Replaced by each start(); top() reads the fragment manager of whichever activity was built
     * last.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Builds the activity and runs it to its set-up state with target under FRAGMENT_TARGET_KEY.
     * The MATCH_ID extra is added only when matchId is not null, so list screens start without
     * one.
     */
    private fun start(target: Long, matchId: Int? = null) {
        val intent = Intent(app(), FragmentActivity::class.java).putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, target)
        matchId?.let { intent.putExtra("MATCH_ID", it) }
        activity = Robolectric.buildActivity(FragmentActivity::class.java, intent).setup().get()
    }

    /**
     * Waits until the fragment in fragment_box is a T, then returns it cast. The reified type lets
     * both the is-check and the wait message name the class: top<MatchFragment>() waits for "a
     * MatchFragment".
     */
    private inline fun <reified T : Fragment> top(): T {
        waitFor("a ${T::class.simpleName}") { activity.supportFragmentManager.findFragmentById(R.id.fragment_box) is T }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_box) as T
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * True when the typeface carries the bold bit; a null typeface counts as style 0, so it reads
     * as not bold.
     */
    private fun TextView.bold() = ((typeface?.style ?: 0) and Typeface.BOLD) != 0
    /**
     * The theme accent colour that the tests expect on the winning side's name.
     */
    private fun accent() = ContextCompat.getColor(app(), R.color.apptheme)

    /** The match screen of [matchId] once loaded, and the view of its sets (null when it shows none). */
    private fun openMatch(matchId: Int): Pair<View, View?> {
        start(FragmentActivity.FRAGMENT_MATCH_DETAIL, matchId)
        val match = top<MatchFragment>()
        // The fragment can be on screen before its match has loaded, so waiting only for the
        // fragment would read empty views.
        waitFor("the match") { match.match != null }
        // Runs after the match is set, so that work queued by that step runs before the child
        // fragments are read.
        idle()
        // Glide adds a child fragment of its own.
        val sets = match.childFragmentManager.fragments.filterIsInstance<SetsFragment>().singleOrNull()?.requireView()
        return match.requireView() to sets
    }

    /**
     * A RecyclerView built off-screen has no view holders until it is measured and laid out. The
     * exact 480×800 pass makes findViewHolderForAdapterPosition return rows for the positions that
     * fit.
     */
    private fun rowsOf(sets: View): RecyclerView = sets.findViewById<RecyclerView>(R.id.sets_list).apply {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        measure(spec(480), spec(800)); layout(0, 0, 480, 800)
    }

    @Test
    fun theMatchScreenShowsTheMatchAndItsSets() {
        val (match, sets) = openMatch(311)
        // The expected texts pair up by index with the view ids in the second list, tournament
        // first and field last.
        assertEquals(listOf("Torneo di Tennis", "Rita Conti", "2 - 1", "Elena Ferri", "Played", "Final",
                "Date: 2024-04-13", "Time: 10:30", "Field: Tennis Club Chieti"),
                listOf(R.id.match_tournament, R.id.match_team_a_name, R.id.match_score, R.id.match_team_b_name, R.id.match_status,
                        R.id.match_extra, R.id.match_date, R.id.match_time, R.id.match_field).map { match.text(it) })
        assertEquals(View.VISIBLE, match.findViewById<View>(R.id.match_extra).visibility)

        // Fails with a null pointer if the screen built no sets view; past this line, sets is
        // smart-cast to non-null.
        sets!!
        val winner = sets.findViewById<TextView>(R.id.team_a_name)
        val loser = sets.findViewById<TextView>(R.id.team_b_name)
        assertEquals("Rita Conti" to "Elena Ferri", winner.text.toString() to loser.text.toString())
        // The winning side's name is bold and in the accent colour, and the other side's name is
        // neither.
        assertTrue(winner.bold()); assertEquals(accent(), winner.currentTextColor)
        assertFalse(loser.bold()); assertTrue(loser.currentTextColor != accent())

        val rv = rowsOf(sets)
        // One row per set: three sets give three rows, and row(i) fails if position i was not laid
        // out.
        assertEquals(3, rv.adapter!!.itemCount)
        val row = { i: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView }
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
        // 6-4 without a tie-break: no tie-break figures, A in bold.
        assertEquals("6" to "4", row(0).text(R.id.scoreATextView) to row(0).text(R.id.scoreBTextView))
        assertFalse(row(0).shown(R.id.tieBreakATextView) || row(0).shown(R.id.tieBreakBTextView))
        assertTrue(row(0).findViewById<TextView>(R.id.scoreATextView).bold())
        assertFalse(row(0).findViewById<TextView>(R.id.scoreBTextView).bold())
        // 6-7 (5-7): the tie-break shown, B in bold.
        assertEquals(listOf("6", "5", "7", "7"), listOf(R.id.scoreATextView, R.id.tieBreakATextView, R.id.scoreBTextView,
                R.id.tieBreakBTextView).map { row(1).text(it) })
        assertTrue(row(1).shown(R.id.tieBreakATextView) && row(1).shown(R.id.tieBreakBTextView))
        assertTrue(row(1).findViewById<TextView>(R.id.scoreBTextView).bold())
        assertFalse(row(1).findViewById<TextView>(R.id.scoreATextView).bold())

        // A row recycled for the first set keeps nothing of the second.
        val holder = rv.findViewHolderForAdapterPosition(1)!!
        // Binding position 0 into the holder that showed set 2 checks that the adapter resets
        // bold, colour and tie-break visibility, rather than only setting them when they apply.
        rv.adapter!!.onBindViewHolder(holder, 0)
        val recycled = holder.itemView
        assertFalse(recycled.findViewById<TextView>(R.id.scoreBTextView).bold())
        assertTrue(recycled.findViewById<TextView>(R.id.scoreBTextView).currentTextColor != accent())
        assertTrue(recycled.findViewById<TextView>(R.id.scoreATextView).bold())
        assertFalse(recycled.shown(R.id.tieBreakATextView) || recycled.shown(R.id.tieBreakBTextView))
    }

    @Test
    fun aTieHighlightsNoWinnerAndAMatchWithoutSetsShowsNone() {
        // Edits the server's stored match before the screen loads it. A score_b of 2 and a single
        // 6-6 set make the tie, which must leave both names and both set scores unbolded.
        LeagueServer.find("matches", 311)!!.apply {
            addProperty("score_b", 2)
            add("sets", JsonParser.parseString("[{\"scoreA\": 6, \"scoreB\": 6}]"))
        }
        val (_, sets) = openMatch(311)
        assertFalse(sets!!.findViewById<TextView>(R.id.team_a_name).bold())
        assertFalse(sets.findViewById<TextView>(R.id.team_b_name).bold())
        val row = rowsOf(sets).findViewHolderForAdapterPosition(0)!!.itemView
        assertFalse(row.findViewById<TextView>(R.id.scoreATextView).bold() || row.findViewById<TextView>(R.id.scoreBTextView).bold())
        // Sets without tie-break fields read as none.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tieBreakATextView).visibility)

        // Match 301 has no sets, so no SetsFragment is attached and the extra field is GONE.
        val (match, none) = openMatch(301)
        assertEquals("2 - 1", match.text(R.id.match_score))
        assertEquals(View.GONE, match.findViewById<View>(R.id.match_extra).visibility)
        assertEquals(null, none)
    }

    /** The matches list, once loaded (user 1 reports on 306, 302 and 301, by date). */
    private fun openList(): LinearLayout {
        // Waits for a non-empty list, so this helper does not serve a user with nothing to report;
        // that test waits for the empty view instead.
        start(FragmentActivity.FRAGMENT_MATCH_LIST)
        val list = top<ListMatchFragment>()
        waitFor("the matches") { list.matches.isNotEmpty() }
        return list.requireView().findViewById(R.id.match_list)
    }

    /** The report of the match in [row] of the list. */
    private fun openReport(list: LinearLayout, row: Int): ReportTeamFragment {
        // Tapping a row opens its report. The send button turning enabled is what the wait takes
        // as the sign that the report has loaded.
        list.getChildAt(row).performClick()
        val report = top<ReportTeamFragment>()
        waitFor("the report") { report.requireView().findViewById<View>(R.id.report_send).isEnabled }
        return report
    }

    /**
     * The child views of report_teams in order. Header rows carry header_title and player rows
     * carry report_player_name.
     */
    private fun ReportTeamFragment.rows(): List<View> =
            requireView().findViewById<LinearLayout>(R.id.report_teams).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    private fun ReportTeamFragment.openPlayer(name: String): View {
        // Header rows give a null text and never match. first throws NoSuchElementException when
        // no row shows the name.
        rows().first { it.findViewById<TextView>(R.id.report_player_name)?.text?.toString() == name }.performClick()
        val player = top<ReportPlayerFragment>()
        idle()
        return player.requireView()
    }

    private fun View.back() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
    }

    /**
     * Returns the value of the single entry with this id in the array under kind. single throws if
     * the id is missing or repeated; on the keeper below, figure("score", 1) gives 3.
     */
    private fun JsonObject.figure(kind: String, id: Int) =
            (get(kind) as JsonArray).map { it.asJsonObject }.single { it.int("id") == id }.int("value")

    @Test
    fun aPlayersReportIsEditedAndSentToTheServer() {
        // User 1 reports on three matches, and row 1 is match 302.
        signIn(1)
        val rows = openList()
        assertEquals(3, rows.childCount)
        assertEquals("Pescatori - Delfini", rows.getChildAt(1).text(R.id.report_match_teams))
        assertEquals("2024-03-09 15:00 · Serie A Amatori", rows.getChildAt(1).text(R.id.report_match_info))

        val report = openReport(rows, 1)
        // Headers and player names interleave. The elvis falls back to the player name view when a
        // row has no header title.
        assertEquals(listOf("Pescatori", "Players", "Giulia Bianchi", "Delfini", "Players", "Mario Rossi", "Dario Bruni", "Staff",
                "Luca Verdi (Coach)"), report.rows().map { (it.findViewById<TextView>(R.id.header_title) ?: it.findViewById(R.id.report_player_name)).text.toString() })

        // The keeper in GOALKEEPER mode; the draft lacks his away goals and both discipline counts.
        val p = report.openPlayer("Dario Bruni")
        assertEquals("Dario Bruni" to "1", p.findViewById<Toolbar>(R.id.toolbar).let { it.title.toString() to it.subtitle.toString() })
        assertEquals("Goalkeeper", p.text(R.id.playerSwitchTextView))
        assertTrue(p.findViewById<SwitchCompat>(R.id.playerSwitch).isChecked)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.keeperLayout).visibility)
        assertTrue(p.findViewById<EditText>(R.id.keeperEditText).isEnabled)
        assertEquals("6.5", p.text(R.id.keeperEditText))

        // Two plus taps give 2, clear resets to 0, and the typed 3 is the goal figure that reaches
        // the server as score id 1.
        repeat(2) { p.click(R.id.goalPlusImageView) }
        assertEquals("2", p.text(R.id.goalEditText))
        p.click(R.id.goalClearImageView)
        assertEquals("0", p.text(R.id.goalEditText))
        p.findViewById<EditText>(R.id.goalEditText).setText("3")
        assertEquals("0", p.text(R.id.aGoalEditText))
        // Away goals start at 0 and this tap makes them 1, sent as score id 2.
        p.click(R.id.aGoalPlusImageView)
        p.click(R.id.bestPlusImageView)
        p.click(R.id.keeperPlusImageView)
        // One plus takes the keeper rating from 6.5 to 7.5, which is the topGoalkeeper value sent
        // later.
        assertEquals("1.0" to "7.5", p.text(R.id.bestEditText) to p.text(R.id.keeperEditText))
        // Match discipline becomes 1. Day discipline goes to 3, is cleared, and is then typed as
        // 2, which is the value that reaches the server.
        p.click(R.id.matchDisPlusImageView)
        repeat(3) { p.click(R.id.dayDisPlusImageView) }
        p.click(R.id.dayDisClearImageView)
        p.findViewById<EditText>(R.id.dayDisEditText).setText("2")

        // Cards: a yellow clears the red; a red after two yellows clears both.
        val cards = listOf(R.id.yellowCardImageView, R.id.secondYellowCardImageView, R.id.redCardImageView)
        fun selected() = cards.map { p.findViewById<View>(it).isSelected }
        // The red card is selected first so that the yellow tap can show it cleared.
        p.click(R.id.redCardImageView)
        p.click(R.id.yellowCardImageView)
        assertEquals(listOf(true, false, false), selected())
        p.click(R.id.secondYellowCardImageView)
        assertEquals(listOf(true, true, false), selected())
        p.click(R.id.redCardImageView)
        assertEquals(listOf(false, false, true), selected())

        p.back()
        // Sends from the report screen. Waiting for the list afterwards shows that the send
        // returned to it before the toast is read.
        top<ReportTeamFragment>().requireView().click(R.id.report_send)
        top<ListMatchFragment>()
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast())

        // The stored report for match 302; single fails if the send stored none or several.
        val sent = LeagueServer.table("match_reports").single { it.int("match_id") == 302 }
        // Player 203 in teamB is the keeper edited above.
        val keeper = sent.getAsJsonObject("teamB").getAsJsonArray("player").map { it.asJsonObject }.single { it.int("id") == 203 }
        assertEquals(listOf(3, 1), listOf(1, 2).map { keeper.figure("score", it) })
        assertEquals(listOf(0, 0, 1, 1, 2), listOf(1, 2, 3, 7, 8).map { keeper.figure("discipline", it) })
        assertEquals(1.0, keeper.get("topPlayer").asDouble, 0.0)
        assertEquals(7.5, keeper.get("topGoalkeeper").asDouble, 0.0)
        assertTrue(keeper.get("isGoalkeeper").asBoolean)
        // This player in teamA is not edited in the test, so his goal figure of 1 comes from the
        // draft as loaded.
        assertEquals(1, sent.getAsJsonObject("teamA").getAsJsonArray("player")[0].asJsonObject.figure("score", 1))
    }

    @Test
    fun theSwitchMarksTheKeeperOrTheBestPlayerAndOnlyTheKeeperIsRated() {
        signIn(1)
        // GOALKEEPER mode (match 302): a field player's rating is off until he is marked keeper.
        val list = openList()
        var report = openReport(list, 1)
        // Player 201 starts as a field player in GOALKEEPER mode, so his rating box is off and the
        // disabled overlay shows.
        var p = report.openPlayer("Mario Rossi")
        val rating = p.findViewById<EditText>(R.id.keeperEditText)
        assertFalse(p.findViewById<SwitchCompat>(R.id.playerSwitch).isChecked)
        assertFalse(rating.isEnabled)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.keeperDisabledLayout).visibility)
        // Setting isChecked fires the switch's change listener as a tap would, and this updates
        // the report's player model.
        p.findViewById<SwitchCompat>(R.id.playerSwitch).isChecked = true
        assertTrue(rating.isEnabled && report.getPlayerById(201)!!.isGoalkeeper)
        p.click(R.id.keeperPlusImageView)
        assertEquals(1.0, report.getPlayerById(201)!!.topGoalkeeper, 0.0)
        // Unchecking resets the rating to 0.0 both in the field and in the model, not only
        // disabling it.
        p.findViewById<SwitchCompat>(R.id.playerSwitch).isChecked = false
        assertFalse(rating.isEnabled || report.getPlayerById(201)!!.isGoalkeeper)
        assertEquals("0.0", rating.text.toString())
        assertEquals(0.0, report.getPlayerById(201)!!.topGoalkeeper, 0.0)

        // BEST_PLAYER mode (match 306): no keeper rating; the switch marks the best player.
        p.back()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        top<ListMatchFragment>()
        // Row 0 is match 306, whose report uses BEST_PLAYER mode.
        report = openReport(list, 0)
        p = report.openPlayer("Mario Rossi")
        assertEquals("Best player", p.text(R.id.playerSwitchTextView))
        assertEquals(View.GONE, p.findViewById<View>(R.id.keeperLayout).visibility)
        p.findViewById<SwitchCompat>(R.id.playerSwitch).isChecked = true
        assertTrue(report.getPlayerById(201)!!.isBestPlayer)
    }

    @Test
    fun aUserWithNoMatchesToReportSeesAnEmptyList() {
        // User 2 has no matches to report, so the non-empty wait in openList would not be met;
        // this test waits for the empty view instead.
        signIn(2)
        start(FragmentActivity.FRAGMENT_MATCH_LIST)
        val list = top<ListMatchFragment>()
        waitFor("the empty list") { list.requireView().findViewById<View>(R.id.match_list_empty).visibility == View.VISIBLE }
        assertEquals(0, list.requireView().findViewById<LinearLayout>(R.id.match_list).childCount)
    }
}
