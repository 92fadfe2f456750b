/*
 * Robolectric tests that open FragmentActivity on the admin teams list, the player form, the
 * settings and the info page, and check what each screen shows against the rows in LeagueServer's
 * tables. Each test first calls session to sign a user in and select an organization, then builds
 * the activity with open and a fragment target. Where the screen loads asynchronously, the test
 * polls with waitFor until the views reflect the server's answer. For saves, the test then reads
 * the changed LeagueServer row back to check it. Missing views fail at once, because view asserts
 * non-null.
 */
package com.norrinor.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.FragmentActivity
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Organization
import com.norrinor.forzapescaraleague.R
import com.norrinor.idle
import com.norrinor.signIn
import com.norrinor.ui.admin.team.list.AdminTeamsListFragment
import com.norrinor.ui.team.TeamCareerFragment
import com.norrinor.waitFor
import leagueserver.LeagueServer
import leagueserver.int
import leagueserver.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/**
 * The activity is built and run through Robolectric's setup, so it is resumed and visible before
 * it is returned. The extras lambda runs on the Intent after the target key is put, so a test can
 * add arguments such as USER_ID.
 */
private fun open(target: Long, extras: Intent.() -> Unit = {}): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java,
        Intent(app(), FragmentActivity::class.java).putExtra(FragmentActivity.FRAGMENT_TARGET_KEY, target).apply(extras)).setup().get()

/**
 * The !! turns a missing id into an immediate test failure instead of a null seen later; T is
 * inferred from the call site.
 */
private fun <T : View> Activity.view(id: Int): T = findViewById(id)!!
/**
 * The text is converted to String so that assertEquals against string literals compares contents
 * rather than a CharSequence type.
 */
private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
/**
 * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
 */
private fun Activity.shown(id: Int) = view<View>(id).visibility == View.VISIBLE
/**
 * Builds an EXACTLY measure spec so that a view can be given a fixed pixel size outside a real
 * window.
 */
private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

@RunWith(LeagueTestRunner::class)
class AdminAndSettingsTest {

    // This is a getter, not a stored value, so every use asks CommonInjector for its current
    // component's session store.
    private val appState get() = CommonInjector.getComponent().sessionStore()

    /** User [userId] signed in, with the organizations loaded and [orgId] selected, as the splash screen leaves them. */
    private fun session(userId: Int = 1, orgId: Int = 1) {
        // The user is signed in before the store is filled, matching the order the helper's doc
        // describes.
        signIn(userId)
        // Every row of the organizations table is parsed into an Organization, and the list is
        // kept mutable because the info test clears it later.
        appState.organizations = LeagueServer.table("organizations").map { LeagueServer.gson.fromJson(it, Organization::class.java) }.toMutableList()
        appState.setSelectedOrganizationId(orgId)
    }

    // Measuring and laying out at 480x800 on every call makes the RecyclerView bind its rows, so
    // findViewHolderForAdapterPosition returns holders for the newly loaded data.
    private fun FragmentActivity.teams() = view<RecyclerView>(R.id.admin_teams_list).apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
    // Every adapter position must have a bound holder here, or the !! fails the test.
    private fun FragmentActivity.teamNames() = teams().let { list ->
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.admin_team_name).text.toString() }
    }
    // Returns null when user 1 has no row for this setting, so a comparison with true or false
    // only passes once the server has stored the value.
    private fun userSetting(id: String) = LeagueServer.table("user_settings").firstOrNull { it.int("user_id") == 1 && it.str("id") == id }?.get("value")?.asBoolean

    @Test
    fun adminTeamsAreLoadedAndATapOpensTheTeam() {
        session()
        // the server answers nothing while its lock is held: the list is still loading
        val activity = synchronized(LeagueServer) {
            // The open and the progress check both happen inside the lock, so the spinner is seen
            // before any response can arrive.
            open(FragmentActivity.FRAGMENT_TEAMS_ADMIN_LIST).also { assertTrue(it.shown(R.id.admin_teams_progress)) }
        }
        // Five items means the server's teams for organization 1 have reached the adapter.
        waitFor("the teams") { activity.view<RecyclerView>(R.id.admin_teams_list).adapter!!.itemCount == 5 }
        assertEquals(listOf("Delfini", "Fari", "Gabbiani", "Pescatori", "Vele Rosse"), activity.teamNames())
        assertFalse(activity.shown(R.id.admin_teams_progress))
        assertFalse(activity.shown(R.id.admin_teams_message))

        // Position 2 is "Gabbiani" in the list asserted above, whose team id the next lines expect
        // to be 102.
        activity.teams().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Runs pending main-looper work so that the fragment transaction started by the click is
        // committed.
        idle()
        val team = activity.supportFragmentManager.findFragmentById(R.id.fragment_box) as TeamCareerFragment
        assertEquals(102, team.teamId)
        waitFor("the team's page") { team.view?.findViewById<TextView>(R.id.team_name)?.text == "Gabbiani" }
        // Going back lands on the admin list again, which shows that the team page was put on the
        // back stack.
        activity.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_box) is AdminTeamsListFragment)
    }

    @Test
    fun aFailedOrEmptyTeamLoadShowsItsMessage() {
        // user 1 is only a fan in organization 2: no MANAGE_TEAM
        session(orgId = 2)
        val refused = open(FragmentActivity.FRAGMENT_TEAMS_ADMIN_LIST)
        waitFor("the error") { refused.shown(R.id.admin_teams_message) }
        assertEquals("The teams could not be loaded.", refused.text(R.id.admin_teams_message))
        assertFalse(refused.shown(R.id.admin_teams_progress))
        // On a refused load the adapter exists but holds no rows.
        assertEquals(0, refused.view<RecyclerView>(R.id.admin_teams_list).adapter!!.itemCount)

        // This grants user 1 a MANAGE_TEAM role in organization 3, which the test expects to have
        // no teams, so the load succeeds but comes back empty.
        LeagueServer.table("memberships").add(LeagueServer.gson.fromJson(
                """{"user_id": 1, "organization_id": 3, "role": {"name": "Manager", "permissions": ["MANAGE_TEAM"]}}""", com.google.gson.JsonObject::class.java))
        // session runs again so that the sign-in and selection pick up the new membership and
        // organization 3.
        session(orgId = 3)
        val empty = open(FragmentActivity.FRAGMENT_TEAMS_ADMIN_LIST)
        waitFor("the empty list") { empty.shown(R.id.admin_teams_message) }
        assertEquals("This organization has no teams yet.", empty.text(R.id.admin_teams_message))
    }

    @Test
    fun thePlayerFormIsLoadedEditedAndSaved() {
        session()
        val activity = open(FragmentActivity.FRAGMENT_FORM_PLAYER) { putExtra("USER_ID", 1) }
        waitFor("the profile") { activity.text(R.id.player_form_name) == "Mario Rossi" }
        assertEquals("Forward", activity.text(R.id.player_form_role))
        assertEquals("9", activity.text(R.id.player_form_jersey))

        // The surrounding spaces test trimming: the server row and the form both end up with
        // "Mario A. Rossi".
        activity.view<EditText>(R.id.player_form_name).setText(" Mario A. Rossi ")
        activity.view<EditText>(R.id.player_form_role).setText("Defender")
        activity.view<EditText>(R.id.player_form_jersey).setText("5")
        activity.view<View>(R.id.player_form_save).performClick()
        waitFor("the saved profile") { ShadowToast.getTextOfLatestToast() == "Profile saved" }
        // Player row 201 is the profile behind user 1, as the loaded values above show; the jersey
        // is stored and read back as the string "5".
        val row = LeagueServer.find("players", 201)!!
        assertEquals(listOf("Mario A. Rossi", "Defender", "5"), listOf(row.str("name"), row.str("role"), row.str("jersey_number")))
        assertEquals("Mario A. Rossi", activity.text(R.id.player_form_name))
        // Once the save ends, the button is enabled again and the progress view is hidden.
        assertTrue(activity.view<View>(R.id.player_form_save).isEnabled)
        assertFalse(activity.shown(R.id.player_form_progress))
    }

    @Test
    fun anInvalidSaveOrAFailedLoadShowsTheError() {
        session()
        val activity = open(FragmentActivity.FRAGMENT_FORM_PLAYER) { putExtra("USER_ID", 1) }
        waitFor("the profile") { activity.text(R.id.player_form_name) == "Mario Rossi" }
        // A name made only of spaces is expected to be rejected; the row keeps "Mario Rossi" and
        // the button is re-enabled.
        activity.view<EditText>(R.id.player_form_name).setText("  ")
        activity.view<View>(R.id.player_form_save).performClick()
        waitFor("the save error") { ShadowToast.getTextOfLatestToast() == "The profile could not be saved." }
        assertEquals("Mario Rossi", LeagueServer.find("players", 201)!!.str("name"))
        assertTrue(activity.view<View>(R.id.player_form_save).isEnabled)

        // another user's profile is refused by the server
        val other = open(FragmentActivity.FRAGMENT_FORM_PLAYER) { putExtra("USER_ID", 2) }
        waitFor("the load error") { ShadowToast.getTextOfLatestToast() == "Connection problem, try again later" }
        // A failed load leaves the form's fields empty and its progress hidden.
        assertEquals("", other.text(R.id.player_form_name))
        assertFalse(other.shown(R.id.player_form_progress))
    }

    @Test
    fun settingsAreLoadedAndAChangeIsSavedOnTheServer() {
        session()
        val activity = open(FragmentActivity.FRAGMENT_SETTINGS)
        val rows = activity.view<LinearLayout>(R.id.settings_rows)
        waitFor("the settings") { rows.childCount == 3 }
        // Each row is cast to SwitchCompat, so a row of any other view type fails the test here.
        val switches = (0 until rows.childCount).map { rows.getChildAt(it) as SwitchCompat }
        assertEquals(listOf("News notifications", "Match notifications", "Show my player profile to other teams"), switches.map { it.text.toString() })
        // the user's saved value wins over the default
        assertEquals(listOf(true, false, false), switches.map { it.isChecked })

        // The switch's tag is the setting's id. It flips notify_matches from false to true, and
        // then notify_news from true to false.
        rows.findViewWithTag<SwitchCompat>("notify_matches").performClick()
        waitFor("the saved change") { userSetting("notify_matches") == true }
        rows.findViewWithTag<SwitchCompat>("notify_news").performClick()
        waitFor("the second change") { userSetting("notify_news") == false }
    }

    @Test
    fun settingsThatFailToLoadShowTheError() {
        session()
        // With the tokens table emptied, the settings request is expected to fail with the generic
        // connection toast, and no rows are added.
        LeagueServer.table("tokens").clear()
        val activity = open(FragmentActivity.FRAGMENT_SETTINGS)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Connection problem, try again later" }
        assertEquals(0, activity.view<LinearLayout>(R.id.settings_rows).childCount)
    }

    @Test
    fun theInfoPageShowsTheAppAndTheSelectedOrganization() {
        session(orgId = 2)
        val activity = open(FragmentActivity.FRAGMENT_INFO)
        // No waitFor is used here: the page is expected to fill these views from the session store
        // while the activity is set up.
        assertEquals("Forza Pescara League", activity.text(R.id.info_app_name))
        assertEquals("Version 3.5", activity.text(R.id.info_app_version))
        assertEquals("Adriatic Cup", activity.text(R.id.info_organization_name))
        assertEquals("Polisportiva Adriatica", activity.text(R.id.info_organizer))

        // Once the session's organizations list is empty, the selected id 2 matches nothing, and a
        // newly opened info page hides the organization section.
        appState.organizations.clear()
        assertFalse(open(FragmentActivity.FRAGMENT_INFO).shown(R.id.info_organization))
    }
}
