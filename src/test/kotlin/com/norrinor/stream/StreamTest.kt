/*
 * Hosts StreamFragment in a Robolectric activity and checks its tabs, paging, empty and error
 * states, card contents, taps, sharing, reactions and refresh against LeagueServer data.
 * selectOrganization decides which data the feed loads: organization 1 has posts, 3 has none and
 * 99 ends in an error. page finds a child StreamPageFragment by its STREAM_TYPE argument, and
 * loaded waits until that page settles. card scrolls to a position and lets the main looper run
 * before it reads the holder. Tests run with the h2000dp qualifier, which makes the screen 2000dp
 * tall.
 */
package com.norrinor.stream

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.norrinor.LeagueTestRunner
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.Match
import com.norrinor.core.models.News
import com.norrinor.core.models.Organization
import com.norrinor.core.models.PostType
import com.norrinor.core.models.Role
import com.norrinor.core.models.Suggestion
import com.norrinor.core.models.Team
import com.norrinor.core.models.User
import com.norrinor.core.network.Status
import com.norrinor.core.ui.items.ProgressItem
import com.norrinor.reactions.ReactionButton
import com.norrinor.signIn
import com.norrinor.stream.items.AdvPostItem
import com.norrinor.stream.items.NewsPostItem
import com.norrinor.stream.items.SuggestionPostItem
import com.norrinor.stream.listeners.PostActionListener
import com.norrinor.stream.network.StreamType
import com.norrinor.stream.page.StreamPageFragment
import com.norrinor.waitFor
import eu.davidea.flexibleadapter.FlexibleAdapter
import it.mirkocazzolla.mclibmodule.activity.MaterialActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A getter, so every use resolves the session store from the current component.
 */
private val appState get() = CommonInjector.getComponent().sessionStore()

private fun selectOrganization(id: Int) {
    // The organization is added before it is selected. Each call appends, so selecting the same id
    // twice leaves a duplicate entry.
    appState.organizations.add(Organization(id, "Org $id", "", "", "", "", "", true))
    appState.setSelectedOrganizationId(id)
}

/** A home-like host: its toolbar comes from the stream, and it takes the cards' taps. */
class StreamHost : MaterialActivity(), PostActionListener {
    /**
     * Records the host-level taps in the order they arrive. tapsGoToTheHostOrOpenTheirUrl compares
     * exactly this order.
     */
    val taps = mutableListOf<Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate builds the window. The no-action-bar theme
        // leaves the toolbar to the stream.
        setTheme(com.norrinor.R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
    }
    override fun onNewsClick(news: News) { taps += news }
    override fun onGalleryClick(gallery: Gallery) { taps += gallery }
    override fun onSuggestionClick(suggestion: Suggestion) { taps += suggestion }
    override fun onMatchClick(match: Match) { taps += match }
}

/**
 * setup() runs first, and commitNow then adds the fragment synchronously, so its views exist when
 * this returns.
 */
private fun <A : AppCompatActivity> host(cls: Class<A>, fragment: Fragment): ActivityController<A> =
        Robolectric.buildActivity(cls).setup().apply {
            get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

private fun stream(args: Bundle? = null) = host(StreamHost::class.java, StreamFragment().apply { arguments = args }).get()

/**
 * The stream fragment is the first fragment of the activity. first throws if no page has the type,
 * for example NEWS when SHOW_NEWS is false.
 */
private fun AppCompatActivity.page(type: StreamType) = supportFragmentManager.fragments.first().childFragmentManager.fragments
        .map { it as StreamPageFragment }.first { it.arguments!!.getSerializable("STREAM_TYPE") == type }

private val StreamPageFragment.list get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
private val StreamPageFragment.items get() = (list.adapter as FlexibleAdapter<*>).currentItems

private fun StreamPageFragment.loaded(count: Int) = apply {
    // All three conditions are needed. A ProgressItem is counted in items while a page loads, and
    // a matching count alone can be reached in the middle of an update before the view model
    // reports SUCCESS.
    waitFor("$count posts") { items.size == count && items.none { it is ProgressItem } && viewmodel.resultLiveData.value?.status == Status.SUCCESS }
}

private fun StreamPageFragment.isRefreshing() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!.isRefreshing

/** The card at [position], laid out in the list. */
private fun StreamPageFragment.card(position: Int): View {
    list.scrollToPosition(position)
    // Running the main looper for 100 ms lets RecyclerView lay out the position it scrolled to.
    // The `!!` below fails if the position still has no holder.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/**
 * Sends a raw down and up 50 ms apart at point (1, 1) instead of calling performClick, so views
 * that react to touch events, such as ReactionButton, see a real tap.
 */
private fun View.tap() = SystemClock.uptimeMillis().let {
    dispatchTouchEvent(MotionEvent.obtain(it, it, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    dispatchTouchEvent(MotionEvent.obtain(it, it + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

@RunWith(LeagueTestRunner::class)
@Config(qualifiers = "h2000dp")
class StreamTest {

    @Test
    fun tabsAndToolbarFollowTheHost() {
        selectOrganization(1)
        val home = stream()
        // Inside StreamHost all three tabs are shown, and the toolbar follows the host's action
        // bar title.
        assertEquals(listOf("News", "Matches", "Media"), home.findViewById<TabLayout>(R.id.tab_layout)!!.let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text } })
        home.supportActionBar!!.title = "Stream"
        assertEquals("Stream", home.findViewById<Toolbar>(R.id.toolbar)!!.title)
        // With SHOW_NEWS false inside a plain activity, only two tabs remain and the stream's
        // toolbar is hidden.
        val plain = host(AppCompatActivity::class.java, StreamFragment().apply { arguments = Bundle().apply { putBoolean("SHOW_NEWS", false) } }).get()
        assertEquals(2, plain.findViewById<TabLayout>(R.id.tab_layout)!!.tabCount)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.toolbar)!!.visibility)
    }

    @Test
    fun feedLoadsPageByPageAndRefreshes() {
        selectOrganization(1)
        val news = stream().page(StreamType.NEWS).loaded(4)
        // The first page mixes a suggestion, news and an ad. After it loads, page is 2, the next
        // page to request.
        assertEquals(listOf(SuggestionPostItem::class, NewsPostItem::class, AdvPostItem::class, NewsPostItem::class), news.items.map { it::class })
        assertEquals(2, news.viewmodel.page)
        // The new news item is written straight into the server table, so only a refresh can
        // reveal it.
        LeagueServer.table("news").add(LeagueServer.gson.toJsonTree(mapOf("id" to 9, "organization_id" to 1, "title" to "Final tonight", "description" to "",
                "image" to "", "date" to "2024-03-20 10:00:00", "content" to "", "share_link" to "")).asJsonObject)
        news.onRefresh()
        // After the refresh there are 5 items, and the newly added news is the first card.
        news.loaded(5)
        assertEquals("Final tonight", news.card(0).text(R.id.title))
        assertTrue(!news.isRefreshing())
    }

    @Test
    fun emptyStreamShowsItsImageAndText() {
        selectOrganization(3)
        val media = stream().page(StreamType.MEDIA).loaded(0)
        val view = media.requireView()
        // The list is made INVISIBLE, not GONE, while the empty image and text show.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), listOf(R.id.empty_image, R.id.empty_text, R.id.recycler_view).map { view.findViewById<View>(it)!!.visibility })
    }

    @Test
    fun errorStopsTheSpinnerAndSaysSo() {
        // Organization 99 makes the load fail. The page then shows an "Error" toast, stops its
        // spinner and keeps no items.
        selectOrganization(99)
        val news = stream().page(StreamType.NEWS)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Error" }
        assertTrue(!news.isRefreshing() && news.items.isEmpty())
    }

    @Test
    fun cardsShowTheirPosts() {
        selectOrganization(1)
        // With team 101 in the session's teams, the live match card shows its home name in bold
        // and its away name in the normal style.
        appState.teams = listOf(Team(101, "Delfini", null))
        val home = stream()
        val matches = home.page(StreamType.MATCH).loaded(4)
        val notStarted = matches.card(0)
        assertEquals(listOf("-", "PESCATORI", "Serie A Amatori", "15:00 · Campo Zanni"),
                listOf(R.id.score, R.id.home_name, R.id.tournament_name, R.id.match_info).map { notStarted.text(it) })
        val live = matches.card(1)
        assertEquals(listOf("1  -  0", "DELFINI"), listOf(R.id.score, R.id.home_name).map { live.text(it) })
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.live_label)!!.visibility)
        assertEquals(Typeface.BOLD, live.findViewById<TextView>(R.id.home_name)!!.typeface.style)
        // A view with no typeface set returns null, which is counted here as normal.
        assertEquals(Typeface.NORMAL, live.findViewById<TextView>(R.id.away_name)!!.typeface?.style ?: Typeface.NORMAL)
        assertEquals("Postponed for rain", matches.card(3).text(R.id.status_note))
        val media = home.page(StreamType.MEDIA).loaded(3)
        assertEquals("Derby highlights", media.card(0).text(R.id.video_title))
        assertEquals("+ 2", media.card(1).text(R.id.more_count))
        assertEquals(View.GONE, media.card(2).findViewById<View>(R.id.image_3)!!.visibility)
        val news = home.page(StreamType.NEWS).loaded(4)
        assertEquals("Follow a tournament", news.card(0).text(R.id.title))
        assertEquals(listOf("Mar 10, 2024", "Derby night at the Adriatico"), listOf(R.id.date, R.id.title).map { news.card(1).text(it) })
        assertEquals("Visit", news.card(2).text(R.id.action_button))
        assertEquals(View.GONE, news.card(3).findViewById<View>(R.id.description)!!.visibility)
    }

    @Test
    fun tapsGoToTheHostOrOpenTheirUrl() {
        selectOrganization(1)
        val home = stream()
        val news = home.page(StreamType.NEWS).loaded(4)
        news.card(1).performClick()
        // The suggestion card reaches the host as a Suggestion. Clicking its body does not open a
        // URL.
        news.card(0).performClick()
        news.card(2).findViewById<View>(R.id.action_button)!!.performClick()
        // The ad's action button opens its address rather than reaching the host.
        assertEquals("http://www.example.com/pizzeria", shadowOf(home).nextStartedActivity.dataString)
        val media = home.page(StreamType.MEDIA).loaded(3)
        media.card(0).performClick()
        // The video card opens its web page. The gallery card below goes to the host instead.
        assertEquals("http://localhost:18089/web/video/801", shadowOf(home).nextStartedActivity.dataString)
        media.card(1).performClick()
        home.page(StreamType.MATCH).loaded(4).card(1).performClick()
        // Expected order: news 1, the suggestion's type, gallery 701 and match 601. URL taps add
        // nothing to the list.
        assertEquals(listOf(1, "FOLLOW_TOURNAMENT", 701, 601), home.taps.map {
            when (it) { is News -> it.id; is Suggestion -> it.type.toString(); is Gallery -> it.id; else -> (it as Match).id }
        })
    }

    @Test
    fun shareSendsTitleAndUrlOfNewsAndMatches() {
        selectOrganization(1)
        val home = stream()
        // The share intent is wrapped in a chooser, so this reads the inner intent and joins
        // subject and text with a space.
        fun shared() = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            it.action to it.getStringExtra(Intent.EXTRA_SUBJECT) + " " + it.getStringExtra(Intent.EXTRA_TEXT)
        }
        home.page(StreamType.NEWS).loaded(4).card(1).findViewById<View>(R.id.link_button)!!.performClick()
        assertEquals(Intent.ACTION_SEND to "Derby night at the Adriatico http://localhost:18089/share/news/1", shared())
        home.page(StreamType.MATCH).loaded(4).card(1).findViewById<View>(R.id.link_button)!!.performClick()
        assertEquals(Intent.ACTION_SEND to "Delfini - Gabbiani http://localhost:18089/web/match/601", shared())
        // The NEWS page was loaded earlier, so it is not waited for again. Its fourth card keeps a
        // link button but hides it as INVISIBLE.
        assertEquals(View.INVISIBLE, home.page(StreamType.NEWS).card(3).findViewById<View>(R.id.link_button)!!.visibility)
        val media = home.page(StreamType.MEDIA).loaded(3)
        // Sharing the media card at position 1 starts nothing.
        media.onShareClick(1)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun reactionOnACardGoesToTheServer() {
        signIn(1)
        // The user needs the REACTIONS permission for the button to send anything, and signIn must
        // come first so requests carry a token.
        appState.updateUser(User(1, "Mario", "Rossi", "mario@example.com", "", Role("Fan", listOf(User.UserPermissions.REACTIONS))))
        selectOrganization(1)
        val button = stream().page(StreamType.MATCH).loaded(4).card(1).findViewById<ReactionButton>(R.id.reaction_button)!!
        fun reactions() = LeagueServer.table("reactions").filter { it.str("post_type") == "match" && it.int("post_id") == 601 }.map { it.str("reaction") }
        // The first tap stores a "Like" for match 601 on the server, and the second tap removes it
        // again.
        button.tap()
        waitFor("the reaction") { reactions() == listOf("Like") }
        button.tap()
        waitFor("its removal") { reactions().isEmpty() }
    }

    @Test
    fun pageWithALiveMatchRefreshesOnResume() {
        selectOrganization(1)
        val controller = host(StreamHost::class.java, StreamFragment())
        val matches = controller.get().page(StreamType.MATCH).loaded(4)
        // Only the server data changes here. The page has a live match, so pause and resume alone
        // make it reload and show 2 - 0.
        LeagueServer.find("stream_matches", 601)!!.addProperty("home_score", 2)
        controller.pause().resume()
        waitFor("the new score") { matches.card(1).text(R.id.score) == "2  -  0" }
    }

    @Test
    fun tournamentNewsAndSinglePostModes() {
        selectOrganization(1)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // newInstance takes a stream type, a post type and an id. TOURNAMENT_NEWS with id 1 lists
        // news 1 and 2, while MATCH with PostType.MATCH and 601 shows that single match.
        val tournamentNews = StreamPageFragment.newInstance(StreamType.TOURNAMENT_NEWS, null, 1)
        val single = StreamPageFragment.newInstance(StreamType.MATCH, PostType.MATCH, 601)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tournamentNews).add(android.R.id.content, single).commitNow()
        tournamentNews.loaded(2)
        assertEquals(listOf(1, 2), tournamentNews.items.map { (it as NewsPostItem).model.entity.id })
        single.loaded(1)
        assertEquals("1  -  0", single.card(0).text(R.id.score))
        // In single-post mode pull-to-refresh is disabled.
        assertTrue(!single.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!.isEnabled)
    }
}
