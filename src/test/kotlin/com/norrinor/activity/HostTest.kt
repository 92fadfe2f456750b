/*
 * Robolectric tests of the app's entry screens against the in-process league server. They cover
 * the splash screen's routing; the home screen's drawer, account header, notifications and stream
 * clicks; and FragmentActivity's targets and REST headers. Each test either signs in by storing a
 * token or stays signed out, then starts an activity and waits for the next started intent, since
 * network answers arrive on other threads. State is read back from the session store and from the
 * server's tables.
 */
package com.norrinor.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.home.HomeActivity
import com.norrinor.activity.splash.SplashActivity
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Match
import com.norrinor.core.models.Suggestion
import com.norrinor.core.models.SuggestionTypes
import com.norrinor.core.ui.document.DocumentActivity
import com.norrinor.core.utils.TooltipManager
import com.norrinor.forzapescaraleague.R
import com.norrinor.fragment.ListMatchFragment
import com.norrinor.fragment.MatchFragment
import com.norrinor.fragment.SettingsFragment
import com.norrinor.fragment.TournamentHomeFragment
import com.norrinor.idle
import com.norrinor.network.resultModels.notification.Notification
import com.norrinor.signIn
import com.norrinor.stream.StreamFragment
import com.norrinor.ui.admin.team.list.AdminTeamsListFragment
import com.norrinor.ui.info.InfoPageFragment
import com.norrinor.ui.search.SearchFragment
import com.norrinor.ui.tournament.list.TournamentListActivity
import com.norrinor.waitFor
import com.orhanobut.hawk.Hawk
import leagueserver.LeagueServer
import leagueserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The splash screen's deep-link URI, which home and logout both lead back to.
 */
private const val SPLASH = "com.norrinor.forzapescaraleague://splash"

/**
 * Polls until a start is recorded, checking this activity's shadow first and then the
 * application's, since a start can go through either context. Reading the value removes it, so
 * each call consumes one start.
 */
private fun Activity.nextStarted(what: String): Intent {
    var next: Intent? = null
    waitFor(what) { next = shadowOf(this).nextStartedActivity ?: shadowOf(app()).nextStartedActivity; next != null }
    return next!!
}

/**
 * A notification with only action, entity and organization set; its other fields keep their
 * defaults.
 */
private fun notification(action: Notification.Companion.Action, entityId: Int, organizationId: Int) = Notification().apply {
    this.action = action
    this.entityId = entityId
    this.organizationId = organizationId
}

@RunWith(LeagueTestRunner::class)
class SplashTest {

    /**
     * Uses the real launcher intent; a given notification is wrapped with Parceler under
     * Notification.parcelKey.
     */
    private fun launch(extra: Notification? = null): SplashActivity {
        val intent = app().packageManager.getLaunchIntentForPackage(app().packageName)!!
        extra?.let { intent.putExtra(Notification.parcelKey, Parcels.wrap(it)) }
        // setup() drives the activity through create, start and resume so its first work has
        // begun.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun aSignedInUserGoesHomeWithTheTokenRegistered() {
        signIn(1)
        val splash = launch()
        val home = splash.nextStarted("home")
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        val appState = CommonInjector.getComponent().sessionStore()
        assertEquals("Mario", appState.user!!.name)
        assertEquals(listOf(1, 2), appState.organizations.map { it.id })
        waitFor("the device token") { LeagueServer.table("device_tokens").any { it.int("user_id") == 1 } }
    }

    @Test
    fun aSignedOutUserGoesToLogin() {
        val splash = launch()
        assertEquals("com.norrinor.forzapescaraleague://login", splash.nextStarted("login").dataString)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun pendingDocumentsAreReviewedFirst() {
        // Removing user 1's answers before launch leaves documents pending, which takes precedence
        // over home.
        LeagueServer.table("document_answers").removeIf { it.int("user_id") == 1 }
        signIn(1)
        val next = launch().nextStarted("the documents")
        assertEquals(DocumentActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun noFavouritesOpensTheOrganizationChooser() {
        // User 2 has no favourite organization in the seed data.
        signIn(2)
        val splash = launch()
        assertEquals("com.norrinor.forzapescaraleague://organization-chooser", splash.nextStarted("the chooser").dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aFailedSignInDropsTheSessionAndGoesToLogin() {
        // The token stays on the device but the server no longer knows it, so sign-in fails; both
        // the stored token and the session user must then be cleared.
        signIn(1)
        LeagueServer.table("tokens").clear()
        val splash = launch()
        assertEquals("com.norrinor.forzapescaraleague://login", splash.nextStarted("login").dataString)
        assertFalse(Hawk.contains("token"))
        assertNull(CommonInjector.getComponent().sessionStore().user)
    }

    @Test
    fun aNotificationIsForwardedHomeAndSelectsItsOrganization() {
        signIn(1)
        val home = launch(notification(Notification.Companion.Action.NEWS, 1, 2)).nextStarted("home")
        val forwarded = Parcels.unwrap<Notification>(home.getParcelableExtra(Notification.parcelKey))
        assertEquals(1, forwarded.entityId)
        assertEquals(2, CommonInjector.getComponent().sessionStore().selectedOrganizationId())
    }
}

@RunWith(LeagueTestRunner::class)
class HomeTest {

    /**
     * Read on each access rather than cached, so it always reflects the current component.
     */
    private val appState get() = CommonInjector.getComponent().sessionStore()

    /** Home as the splash screen leaves it: the user and the favourite organizations loaded. */
    private fun home(orgId: Int = 1, intent: Intent = Intent(app(), HomeActivity::class.java)): HomeActivity {
        signIn(1)
        // The password is removed from a copy, so the seeded row on the server stays intact.
        val user = LeagueServer.find("users", 1)!!.deepCopy().apply { remove("password") }
        appState.updateUser(LeagueServer.gson.fromJson(user, com.norrinor.core.models.User::class.java))
        // Organizations 1 and 2 act as the user's favourites; the selected one decides the drawer
        // and the header.
        appState.organizations = LeagueServer.table("organizations").filter { it.int("id") <= 2 }
                .map { LeagueServer.gson.fromJson(it, com.norrinor.core.models.Organization::class.java) }.toMutableList()
        appState.setSelectedOrganizationId(orgId)
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    /**
     * The drawer is private to HomeActivity, so it is read by reflection.
     */
    private fun HomeActivity.drawer() = javaClass.getDeclaredField("drawer").apply { isAccessible = true }.get(this) as Drawer
    /**
     * Items without a name map to "-", which the expected lists use as section separators.
     */
    private fun HomeActivity.drawerNames() = drawer().drawerItems.map { (it as? Nameable<*>)?.name?.getText(this) ?: "-" }
    private fun HomeActivity.waitForContent() = waitFor("the organization content") {
        supportFragmentManager.findFragmentById(R.id.fragment_box) is StreamFragment
    }
    private fun HomeActivity.click(identifier: Long) {
        // Calls the drawer's click listener directly with the item, without a view or a layout
        // pass.
        drawer().onDrawerItemClickListener.onItemClick(null, 0, drawer().getDrawerItem(identifier))
    }
    /**
     * The FRAGMENT_TARGET_KEY extra, or 0 when absent.
     */
    private fun Intent.target() = getLongExtra(FragmentActivity.FRAGMENT_TARGET_KEY, 0)

    @Test
    fun homeShowsTheOrganizationTheDrawerAndTheStream() {
        val home = home()
        home.waitForContent()
        assertEquals("Forza Pescara League", home.findViewById<Toolbar>(com.norrinor.R.id.toolbar).title)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_box)!!.requireArguments().getBoolean("SHOW_NEWS"))
        assertEquals(listOf("News feed", "Search", "Tournaments", "My career", "-", "League rules", "Admin", "Team", "Matches",
                "-", "Settings", "Info", "Logout"), home.drawerNames())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun withoutAUserHomeGoesBackToTheSplashScreen() {
        // A token is stored but the session has no user, so home cannot render and sends the user
        // back to the splash screen.
        signIn(1)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(SPLASH, home.nextStarted("splash").dataString)
        assertTrue(home.isFinishing)
    }

    @Test
    fun aSignedOutHomeOpensOnlyTheSplashScreen() {
        // With no token at all, even a notification extra leads nowhere else: generateSequence
        // drains every recorded start, and each one must be the splash URI.
        val intent = Intent(app(), HomeActivity::class.java).putExtra(Notification.parcelKey, Parcels.wrap(notification(Notification.Companion.Action.MATCH, 7, 1)))
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val started = generateSequence { shadowOf(home).nextStartedActivity }.toList()
        assertTrue(started.isNotEmpty() && started.all { it.dataString == SPLASH })
        assertTrue(home.isFinishing)
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val home = home()
        home.waitForContent()
        // Each of these drawer identifiers equals the FragmentActivity target it starts.
        // Tournaments (-10300) and the league rules page are checked separately because they open
        // another activity or a URI; the rules item is looked up by its name.
        for ((id, target) in listOf(-10200L to -10200L, -10400L to -10400L, -10500L to -10500L, -10600L to -10600L, -11200L to -11200L, -10700L to -10700L)) {
            home.click(id)
            assertEquals(target, home.nextStarted("item $id").target())
        }
        home.click(-10300L)
        assertEquals(TournamentListActivity::class.java.name, home.nextStarted("tournaments").component!!.className)
        home.click(home.drawer().drawerItems.first { (it as? Nameable<*>)?.name?.getText(home) == "League rules" }.identifier)
        assertEquals("com.norrinor.forzapescaraleague://page?id=1", home.nextStarted("the page").dataString)
    }

    @Test
    fun theDrawerFollowsTheUsersRoleInTheOrganization() {
        // In organization 2, user 1 sees no admin section and gets a Contacts entry in place of
        // the league rules.
        val home = home(2)
        home.waitForContent()
        assertEquals(listOf("News feed", "Search", "Tournaments", "My career", "-", "Contacts", "-", "Settings", "Info", "Logout"), home.drawerNames())
    }

    @Test
    fun theAccountHeaderManagesAndSwitchesOrganizationsAndTheTooltipShowsUntilUsed() {
        val home = home()
        home.waitForContent()
        // The drawer's list lays out its header, the drawer opens and tells it
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // Measured and laid out at 480×800 so the drawer's views have bounds before the drawer
        // opens.
        home.window.decorView.apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
        val drawerLayout = home.drawer().drawerLayout
        drawerLayout.openDrawer(home.drawer().slider, false)
        // Each registered DrawerListener is told that the drawer opened, which is what shows the
        // tooltip checked next.
        val listeners = DrawerLayout::class.java.getDeclaredField("mListeners").apply { isAccessible = true }.get(drawerLayout) as List<*>
        listeners.forEach { (it as DrawerLayout.DrawerListener).onDrawerOpened(home.drawer().slider) }
        val tooltipText = home.getString(R.string.tooltip_change_organization)
        assertTrue(ArrayList<View>().also { home.window.decorView.findViewsWithText(it, tooltipText, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        // Clicking the header counts as using the tooltip, which is stored in Hawk under the
        // tooltip type's name with the value 1.
        home.findViewById<View>(com.mikepenz.materialdrawer.R.id.material_drawer_account_header)!!.performClick()
        assertEquals(1, Hawk.get<Int>(TooltipManager.TooltipType.CHANGE_ORGANIZATION.toString()))

        val header = home.javaClass.getDeclaredField("accountHeader").apply { isAccessible = true }.get(home) as AccountHeader
        // -10000 is the entry that opens the organization chooser; 1 and 2 are the organizations.
        assertEquals(listOf(-10000L, 1L, 2L), header.profiles.map { it.identifier })
        val builder = AccountHeader::class.java.getDeclaredField("mAccountHeaderBuilder").apply { isAccessible = true }.get(header)
        // The header's listener is read from its private builder, so profile changes can be sent
        // without touching the UI.
        val listener = builder.javaClass.getDeclaredField("mOnAccountHeaderListener").apply { isAccessible = true }.get(builder) as AccountHeader.OnAccountHeaderListener
        listener.onProfileChanged(null, header.profiles[0], false)
        assertEquals("com.norrinor.forzapescaraleague://organization-chooser", home.nextStarted("the chooser").dataString)
        listener.onProfileChanged(null, header.profiles[2], false)
        assertEquals(2, appState.selectedOrganizationId())
        // Switching to another organization also clears the cached organization info.
        assertNull(appState.organizationInfo)
    }

    @Test
    fun logoutClearsTheSession() {
        val home = home()
        home.waitForContent()
        // -10800 is the logout item. Its confirmation dialog's positive button performs the
        // sign-out, and idle runs whatever that posts.
        home.click(-10800L)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(Hawk.contains("token"))
        assertNull(appState.user)
        assertEquals(SPLASH, home.nextStarted("splash").dataString)
    }

    @Test
    fun withoutACommitteeTheUserChoosesOne() {
        // With committee_id removed from user 1's membership in organization 1, home asks for a
        // committee; both waits cover server round trips.
        LeagueServer.table("memberships").first { it.int("organization_id") == 1 }.remove("committee_id")
        val home = home()
        waitFor("the committee dialog") { home.supportFragmentManager.findFragmentByTag("committee_choice_dialog") != null }
        val dialog = (home.supportFragmentManager.findFragmentByTag("committee_choice_dialog") as DialogFragment).dialog as AlertDialog
        waitFor("the committees") { dialog.listView.adapter.count == 2 }
        assertEquals("Pescara South", dialog.listView.adapter.getItem(1))
        // Picking position 1 sends committee id 2 to the server.
        dialog.listView.performItemClick(null, 1, 1)
        waitFor("the choice on the server") { LeagueServer.table("memberships").first { it.int("organization_id") == 1 }.int("committee_id") == 2 }
    }

    @Test
    fun notificationsOpenTheirScreens() {
        // Each call starts a new home with a notification for entity 7, and home must remove the
        // extra from its intent once handled.
        fun open(action: Notification.Companion.Action, organizationId: Int = 1): Intent? {
            val intent = Intent(app(), HomeActivity::class.java).putExtra(Notification.parcelKey, Parcels.wrap(notification(action, 7, organizationId)))
            val home = home(intent = intent)
            assertFalse(home.intent.hasExtra(Notification.parcelKey))
            return shadowOf(home).nextStartedActivity
        }
        assertEquals("com.norrinor.forzapescaraleague://news?id=7", open(Notification.Companion.Action.NEWS)!!.dataString)
        assertEquals("com.norrinor.forzapescaraleague://gallery?id=7", open(Notification.Companion.Action.ALBUM)!!.dataString)
        // Matches and statements open through FragmentActivity with a target and extras, while
        // news and albums open through URIs.
        open(Notification.Companion.Action.MATCH)!!.let {
            assertEquals(-10900L, it.target())
            assertEquals(7, it.getIntExtra("MATCH_ID", 0))
        }
        open(Notification.Companion.Action.STATEMENT)!!.let {
            assertEquals(-11300L, it.target())
            assertEquals("statement", it.getStringExtra("LOAD_PAGE"))
        }
        assertNull(open(Notification.Companion.Action.NEWS, organizationId = 0))
    }

    @Test
    fun postClicksFromTheStreamOpenTheirScreens() {
        val home = home()
        // A match that carries only its id is enough to open it.
        home.onMatchClick(LeagueServer.gson.fromJson("{\"id\": 3}", Match::class.java))
        home.nextStarted("the match").let { assertEquals(-10900L, it.target()); assertEquals(3, it.getIntExtra("MATCH_ID", 0)) }
        home.onSuggestionClick(Suggestion(SuggestionTypes.COMPLETE_PLAYER_PROFILE))
        // The player form opens for the signed-in user, id 1.
        home.nextStarted("the player form").let { assertEquals(-11100L, it.target()); assertEquals(1, it.getIntExtra("USER_ID", 0)) }
        home.onSuggestionClick(Suggestion(SuggestionTypes.FOLLOW_TOURNAMENT))
        assertEquals(TournamentListActivity::class.java.name, home.nextStarted("the tournaments").component!!.className)
    }
}

@RunWith(LeagueTestRunner::class)
class FragmentActivityTest {

    /**
     * Starts FragmentActivity for a target; extras lets a test add whatever that target's screen
     * reads.
     */
    private fun open(target: Long, extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(FragmentActivity::class.java,
            Intent(app(), FragmentActivity::class.java).putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, target).apply(extras)).setup().get()

    @Test
    fun eachTargetOpensItsScreen() {
        signIn(1)
        for ((target, screen) in listOf(-10100L to StreamFragment::class.java, -10200L to SearchFragment::class.java,
                -10500L to AdminTeamsListFragment::class.java, -10600L to ListMatchFragment::class.java,
                -10700L to SettingsFragment::class.java, -10900L to MatchFragment::class.java, -11200L to InfoPageFragment::class.java,
                -11300L to TournamentHomeFragment::class.java, -11400L to TournamentHomeFragment::class.java)) {
            // Both ids are given on every start, so any target that reads either one finds it.
            val activity = open(target) { putExtra("MATCH_ID", 1); putExtra("TOURNAMENT_ID", 1) }
            assertEquals("target $target", screen, activity.supportFragmentManager.findFragmentById(R.id.fragment_box)!!.javaClass)
        }
        // -10400 leaves fragment_box empty, and -11100, started without extras, finishes.
        assertNull(open(-10400L).supportFragmentManager.findFragmentById(R.id.fragment_box))
        assertTrue(open(-11100L).isFinishing)
    }

    @Test
    fun aRecreatedScreenKeepsOneFragment() {
        signIn(1)
        // After recreate, the restored fragment must not be joined by a second one added again
        // during creation.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java, Intent(app(), FragmentActivity::class.java)
                .putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, -11200L)).setup()
        controller.recreate()
        assertEquals(listOf(InfoPageFragment::class.java), controller.get().supportFragmentManager.fragments.filter { it.id == R.id.fragment_box }.map { it.javaClass })
    }

    /**
     * Targets are negative constants, and a target of 0 makes setup throw.
     */
    @Test(expected = RuntimeException::class)
    fun aTargetOfZeroOrMoreIsRefused() {
        open(0L)
    }

    @Test
    fun restCallsCarryTheAppHeadersAndTheTokenWhenSignedIn() {
        val signedOut = open(-10300L)
        // The auth headers contain only Authorization, and only when a token is stored; the app
        // headers live in the client's private defaultHeaders.
        assertEquals(emptyMap<String, String>(), signedOut.buildAuthHeaders())
        val token = signIn(1)
        val activity = open(-10300L)
        assertEquals(mapOf("Authorization" to token), activity.buildAuthHeaders())
        assertEquals(mapOf("APP" to "Android", "VERSION" to "3.5", "WHITELABEL" to "forzapescaraleague", "Authorization" to token),
                activity.restClient.javaClass.getDeclaredField("defaultHeaders").apply { isAccessible = true }.get(activity.restClient))
        assertNotNull(FragmentActivity.sharedBus)
    }
}
