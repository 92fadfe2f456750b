/*
 * Opens NewsActivity through deep links against LeagueServer's news and reactions tables. It
 * drives the reaction button with synthetic touches and checks the on-screen summary, the server
 * rows and the intents that get started. ReactionsTest covers the pieces underneath:
 * ReactionsHelper's id mapping, ReactionSummary's counts, Board's placement near the display edge
 * and SocialBarUtils' binding. The top-level helpers sign user 1 in with the reactions permission,
 * move the main looper clock and read the summary texts, and both classes use them.
 */
package com.norrinor.news

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Organization
import com.norrinor.core.models.ReactionInfo
import com.norrinor.core.models.Role
import com.norrinor.core.models.User
import com.norrinor.core.utils.ReactionsHelper
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.idle
import com.norrinor.uncaughtDuring
import com.norrinor.reactions.Board
import com.norrinor.reactions.Reaction
import com.norrinor.reactions.ReactionButton
import com.norrinor.reactions.ReactionSelector
import com.norrinor.reactions.ReactionSummary
import com.norrinor.reactions.displaySize
import com.norrinor.signIn
import com.norrinor.waitFor
import leagueserver.LeagueServer
import leagueserver.int
import leagueserver.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A getter, so every use reads the session store the component holds at that moment.
 */
private val appState get() = CommonInjector.getComponent().sessionStore()

/** User 1 signed in, with the role that the home screen stores from the organization info. */
private fun signInWithReactions() {
    signIn(1)
    // Without this role, a tap leads to the login link instead of a reaction, as
    // reactingWhileNotAllowedOpensLogin shows for a plain signIn.
    appState.updateUser(User(1, "Mario", "Rossi", "mario@example.com", "", Role("Fan", listOf(User.UserPermissions.REACTIONS))))
}

/**
 * Advances the paused main looper's clock so posted delays run.
 */
private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Every event of one gesture must carry the same down time; the event time orders them.
 */
private fun View.touch(action: Int, down: Long, at: Long, x: Float = 1f, y: Float = 1f) =
        dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))

/**
 * Down and up share one down time and come 50 ms apart, so the button sees a short press, unlike
 * the held press in the long-press test.
 */
private fun View.tap() = SystemClock.uptimeMillis().let { touch(MotionEvent.ACTION_DOWN, it, it); touch(MotionEvent.ACTION_UP, it, it + 50) }

/** The reaction ids user 1 has on news 1, on the server. */
private fun serverReactions() = LeagueServer.table("reactions").filter { it.int("user_id") == 1 && it.int("post_id") == 1 }.map { it.str("reaction") }

/**
 * Non-TextView children are skipped, so only the count labels are compared.
 */
private fun Activity.summary() = findViewById<ReactionSummary>(R.id.reaction_summary)!!.texts()

private fun ReactionSummary.texts() = (0 until childCount).mapNotNull { (getChildAt(it) as? TextView)?.text?.toString() }

@RunWith(LeagueTestRunner::class)
class NewsActivityTest {

    /**
     * The link text is appended to the app scheme, for example "news?id=1".
     */
    private fun open(link: String): NewsActivity = Robolectric.buildActivity(NewsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("com.norrinor.forzapescaraleague://$link"))).setup().get()

    /**
     * The title filling in marks the news as loaded.
     */
    private fun NewsActivity.loaded() = apply { waitFor("the news") { text(R.id.news_title).isNotEmpty() } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun newsShowsItsContentAndImage() {
        val activity = open("news?id=1").loaded()
        assertEquals("Pescara Nord and Pescara Sud meet on Friday.", activity.text(R.id.news_description))
        assertEquals("Mar 10, 2024", activity.text(R.id.news_date))
        // News 1 starts with one reaction, shown as the single count "1", and the button shows its
        // default name.
        assertEquals(listOf("1"), activity.summary())
        assertEquals("Like", activity.text(R.id.reaction_name))
        // The content WebView is loaded only after a delay, so the clock moves on 400 ms first.
        later(400)
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.news_content)).lastLoadDataWithBaseURL.data.contains("derby kicks off"))
        activity.findViewById<View>(R.id.news_image)!!.performClick()
        // Clicking the image opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun contentWithPercentAndHashReachesTheViewAsWritten() {
        val html = "<p>Sold out: 100% of the seats. #1 derby of the year.</p>"
        // The content holds % and #, and must reach the WebView exactly as stored.
        LeagueServer.table("news").first { it.int("id") == 1 }.addProperty("content", html)
        val activity = open("news?id=1").loaded()
        later(400)
        assertEquals(html, shadowOf(activity.findViewById<WebView>(R.id.news_content)).lastLoadDataWithBaseURL?.data)
    }

    @Test
    fun tapSetsAndRemovesTheReaction() {
        signInWithReactions()
        val activity = open("news?id=1").loaded()
        val button = activity.findViewById<ReactionButton>(R.id.reaction_button)!!
        button.tap()
        // A tap adds Like for user 1, and the count goes from 1 to 2; a second tap removes it
        // again.
        waitFor("the reaction") { serverReactions() == listOf("Like") }
        assertEquals(listOf("2"), activity.summary())
        button.tap()
        waitFor("the removal") { serverReactions().isEmpty() }
        assertEquals(listOf("1"), activity.summary())
        // With the tokens table empty, the session's token matches no row. The taps that follow
        // must not leave any uncaught exception while their requests run.
        LeagueServer.table("tokens").clear()
        // Each tap is followed by 25 short sleeps and idles, so background replies can post back
        // to the main thread.
        assertEquals(emptyList<Throwable>(), uncaughtDuring { repeat(2) { button.tap(); repeat(25) { Thread.sleep(20); idle() } } })
    }

    @Test
    fun longPressPicksAReactionOnTheSelector() {
        signInWithReactions()
        // User 1 starts with a Like on news 1, so the pick below replaces it.
        LeagueServer.table("reactions").add(LeagueServer.gson.toJsonTree(mapOf("post_type" to "news", "post_id" to 1, "user_id" to 1, "reaction" to "Like")).asJsonObject)
        val activity = open("news?id=1").loaded()
        val button = activity.findViewById<ReactionButton>(R.id.reaction_button)!!
        val root = activity.window.decorView.rootView
        val down = SystemClock.uptimeMillis()
        button.touch(MotionEvent.ACTION_DOWN, down, down)
        // Holding the press for 300 ms brings up the selector, which is found by its tag on the
        // root view.
        later(300)
        val selector = root.findViewWithTag<ReactionSelector>("REACTION_SELECTOR")!!
        later(400)
        val love = selector.reactions[1]
        // Moves the finger to the middle of the second reaction, Love, and to the board's vertical
        // center, which zooms that reaction.
        button.touch(MotionEvent.ACTION_MOVE, down, down + 800, love.x + love.size / 2f, selector.board.y + selector.board.height / 2f)
        assertEquals(Reaction.State.ZOOM, love.state)
        // Releasing picks the zoomed reaction; the server row becomes Love, and the summary shows
        // Like and Love once each.
        button.touch(MotionEvent.ACTION_UP, down, down + 900)
        waitFor("the new reaction") { serverReactions() == listOf("Love") }
        assertEquals("Love", activity.text(R.id.reaction_name))
        assertEquals(listOf("1", "1"), activity.summary())
        later(400)
        // The selector is removed from the view tree within 400 ms after the pick.
        assertNull(root.findViewWithTag<View>("REACTION_SELECTOR"))
    }

    @Test
    fun reactingWhileNotAllowedOpensLogin() {
        // A plain signIn lacks the reactions role, so the tap starts the login link from the app
        // context.
        signIn(2)
        val activity = open("news?id=1").loaded()
        activity.findViewById<ReactionButton>(R.id.reaction_button)!!.tap()
        assertEquals("com.norrinor.forzapescaraleague://login", shadowOf(app()).nextStartedActivity.dataString)
        assertEquals(listOf("1"), activity.summary())
        // The server's reactions table keeps its single row.
        assertEquals(1, LeagueServer.table("reactions").size)
    }

    @Test
    fun pageShowsTheOrganizationPageWithoutReactions() {
        // The page link needs a selected organization in the session store.
        appState.organizations.add(Organization(1, "Forza Pescara League", "", "", "", "", "", true))
        appState.setSelectedOrganizationId(1)
        val activity = open("page?id=1").loaded()
        assertEquals("League rules", activity.text(R.id.news_title))
        // Pages hide the whole reaction container.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reaction_container)!!.visibility)
    }

    @Test
    fun shareSendsTitleAndLinkAndUpFinishes() {
        val activity = open("news?id=1").loaded()
        activity.findViewById<View>(R.id.share_fab)!!.performClick()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        // The share button and the menu item each start a chooser that wraps the same ACTION_SEND;
        // the loop takes both from the queue in order.
        repeat(2) {
            val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("Derby night at the Adriatico", send.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("http://localhost:18089/share/news/1", send.getStringExtra(Intent.EXTRA_TEXT))
        }
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newsWithoutIdIsNotFound() {
        // A news link with no id shows a toast and finishes at once.
        val activity = open("news")
        assertEquals("Content not found", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}

@RunWith(LeagueTestRunner::class)
class ReactionsTest {

    @Test
    fun helperGivesTheConfiguredReactions() {
        val helper = ReactionsHelper()
        val ids = listOf("Like", "Love", "Haha", "Wow", "Sigh", "Grr")
        // The helper and Reaction.Facebook list the same six ids in the same order.
        assertEquals(ids, helper.reactions.map { it.id })
        assertEquals(ids, Reaction.Facebook(app()).all.map { it.id })
        assertEquals("Sigh", app().getString(helper.findReaction("Sigh")!!.nameResource))
        // Unknown ids fall back to Like.
        assertEquals("Like", helper.findReactionOrDefault("Unknown").id)
        val counts = helper.toReactionCounts(mapOf("Love" to 2, "Unknown" to 1))
        // Ids with no matching reaction are dropped from the counts.
        assertEquals(mapOf(helper.findReaction("Love") to 2), counts)
        assertEquals(mapOf("Love" to 2), helper.toIdCounts(counts))
    }

    @Test
    fun summaryShowsTheCountsOtherThanZero() {
        val helper = ReactionsHelper()
        val summary = ReactionSummary(app())
        summary.reactions = helper.toReactionCounts(mapOf("Like" to 2, "Love" to 0, "Wow" to 1)).toMutableMap()
        // Counts of zero get no label, so Love's 0 shows nothing.
        assertEquals(setOf("2", "1"), summary.texts().toSet())
        // Raising Love from 0 to 1 adds a third label; lowering Wow from 1 to 0 removes its label.
        summary.increment(helper.findReaction("Love")!!)
        assertEquals(3, summary.texts().size)
        summary.decrement(helper.findReaction("Wow")!!)
        assertEquals(setOf("2", "1"), summary.texts().toSet())
    }

    @Test
    fun boardNearTheRightEdgeOfANestedLayoutEndsAMarginInside() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val button = ReactionButton(activity)
        val displayX = displaySize(activity).x
        // The anchor is placed so the board would overrun the right edge by half the margin. For
        // example, with a 1080 display, a 600 board and a 40 margin, left is 460.
        val left = displayX - Board(activity, button, 6).WIDTH - Board.DISPLAY_BORDER_MARGIN / 2
        activity.setContentView(LinearLayout(activity).apply {
            // The offset is split over two nested layouts, in the example 230 and 230, so anchorX
            // must add both paddings.
            setPadding(left / 2, 0, 0, 0)
            addView(LinearLayout(activity).apply { setPadding(left - left / 2, 0, 0, 0); addView(button) })
        })
        idle()
        val board = Board(activity, button, 6)
        assertEquals(left, board.anchorX)
        // The board is shifted left so its right edge ends one margin inside the display.
        assertEquals(displayX - Board.DISPLAY_BORDER_MARGIN, board.x + board.width)
    }

    @Test
    fun socialBarWritesTheReactionBackToTheInfo() {
        signInWithReactions()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val button = ReactionButton(activity)
        val summary = ReactionSummary(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(button); addView(summary) })
        val picked = mutableListOf<Reaction?>()
        // The info starts with no reaction of the user's own and three Wows.
        val info = ReactionInfo(null, mapOf("Wow" to 3))
        SocialBarUtils().bindReactions(reactionButton = button, reactionSummary = summary, reactionInfo = info,
                listener = object : SocialBarUtils.ReactionSelectedListener {
                    override fun onReactionSelected(reaction: Reaction?) { picked += reaction }
                })
        // A tap with no current reaction picks the default, Like. The listener receives it, and
        // the info gets the id plus a count of 1 next to the existing Wow count.
        button.tap()
        assertEquals(listOf("Like"), picked.map { it?.id })
        assertEquals("Like", info.reactionId)
        assertEquals(mapOf("Wow" to 3, "Like" to 1), info.reactionCounts)
    }
}
