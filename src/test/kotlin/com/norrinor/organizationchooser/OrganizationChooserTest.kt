/*
 * Drives the organization chooser screens under Robolectric, against data held in LeagueServer's
 * tables. Each test signs a user in and opens the search activity through its deep link. It then
 * waits with waitFor for the asynchronous loads to settle before it taps rows, like buttons,
 * dialogs or the floating button. Assertions read the views, and also the server's "favourites"
 * table, the Hawk key "selected_org_id" and the next started activity. The dialog helpers always
 * act on the latest dialog that ShadowDialog recorded, so a test must let the dialog appear before
 * it calls them.
 */
package com.norrinor.organizationchooser

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.like.LikeButton
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.network.Status
import com.norrinor.idle
import com.norrinor.organizationchooser.detail.OrganizationDetailActivity
import com.norrinor.organizationchooser.search.OrganizationSearchActivity
import com.norrinor.organizationchooser.search.OrganizationSearchViewModel
import com.norrinor.signIn
import com.norrinor.waitFor
import com.orhanobut.hawk.Hawk
import leagueserver.LeagueServer
import leagueserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(LeagueTestRunner::class)
class OrganizationChooserTest {

    /**
     * The first test checks that the package manager resolves this intent to
     * OrganizationSearchActivity, so every test enters the screen the way an outside link would.
     */
    private val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("com.norrinor.forzapescaraleague://organization-chooser"))

    /**
     * signIn runs before the activity is built, so the session exists when the activity is
     * created. setup() then drives create, start and resume. User 1 follows organizations 1 and 2,
     * while user 2 follows none, which gives the first-run state.
     */
    private fun chooser(userId: Int = 1) = signIn(userId).let {
        Robolectric.buildActivity(OrganizationSearchActivity::class.java, deepLink).setup().get()
    }

    /**
     * The `!!` turns a missing id into an immediate failure at the lookup. T is inferred at the
     * call site, so asking for the wrong view type fails with a cast error.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)!!
    private fun <T : View> View.view(id: Int): T = findViewById(id)!!
    private fun Activity.list() = view<RecyclerView>(R.id.recyclerView)
    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so row
     * works only on rows that are currently bound.
     */
    private fun Activity.row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * A position without a bound holder maps to the string "null", because toString is called on a
     * null text. That keeps comparisons in waitFor failing until layout catches up. For example,
     * two items with only the first bound give ["Forza Pescara League", "null"].
     */
    private fun Activity.names() = (0 until list().adapter!!.itemCount).map {
        list().findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.organization_name)?.text.toString()
    }
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Waits until the visible names equal the expected ones exactly and in order. With no expected
     * names, it waits for an empty list.
     */
    private fun OrganizationSearchActivity.search(text: String, vararg expected: String) {
        view<EditText>(R.id.searchInput).setText(text)
        waitFor("the list for '$text'") { names() == expected.toList() }
    }
    /**
     * Reads the server table directly, in table order, keeping only rows of the given user. For
     * example, user 1 after following organization 3 gives [1, 2, 3].
     */
    private fun favourites(userId: Int = 1) = LeagueServer.table("favourites").filter { it.int("user_id") == userId }.map { it.int("organization_id") }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * idle() runs the click listener's follow-up main-thread work before the caller asserts
     * anything.
     */
    private fun answer(button: Int) = dialog().getButton(button).performClick().also { idle() }
    private fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun Activity.snackbar() = text(com.google.android.material.R.id.snackbar_text)
    /**
     * nextStartedActivity removes the intent it returns, so this check consumes it. If nothing was
     * started, the null intent makes it throw.
     */
    private fun Activity.startedSplash() = shadowOf(this).nextStartedActivity.dataString == "com.norrinor.forzapescaraleague://splash"

    @Test
    fun favouritesAreListedAndTappingOneSelectsIt() {
        assertEquals(OrganizationSearchActivity::class.java.name, app().packageManager.resolveActivity(deepLink, 0)!!.activityInfo.name)
        val activity = chooser()
        // Favourites are listed in server order. A user who has favourites gets no floating
        // button, unlike the first-run case further down.
        waitFor("the favourites") { activity.names() == listOf("Forza Pescara League", "Adriatic Cup") }
        assertTrue(activity.row(0).view<LikeButton>(R.id.like_button).isLiked)
        assertEquals("Pescara", activity.row(0).view<TextView>(R.id.organization_city).text)
        assertEquals(View.GONE, activity.view<View>(R.id.fab).visibility)
        activity.row(1).performClick()
        // Tapping the second row stores organization 2 as the selection before the splash is
        // started.
        assertEquals(2, Hawk.get<Int>("selected_org_id"))
        assertTrue(activity.startedSplash())
    }

    @Test
    fun searchFindsOrganizationsAndShortQueriesShowTheFavourites() {
        val activity = chooser()
        // The three-letter query reaches the server search. The result's heart is empty because
        // user 1 does not follow organization 3.
        activity.search("abr", "Abruzzo Five")
        assertFalse(activity.row(0).view<LikeButton>(R.id.like_button).isLiked)
        // A two-letter query brings back the full favourites list, not a filtered one: "Forza
        // Pescara League" does not contain "ad", yet it is listed.
        activity.search("ad", "Forza Pescara League", "Adriatic Cup")
        activity.view<View>(R.id.clearSearch).performClick()
        assertEquals("", activity.text(R.id.searchInput))
    }

    @Test
    fun failedFavouritesShowTheEmptyState() {
        signIn(1)
        // Clearing the server's tokens after signIn makes the favourites request fail.
        LeagueServer.table("tokens").clear()
        // The activity is built here rather than with chooser(), because the tokens must be
        // cleared between signing in and creating the activity.
        val activity = Robolectric.buildActivity(OrganizationSearchActivity::class.java, deepLink).setup().get()
        waitFor("the empty state") { activity.view<View>(R.id.emptyText).visibility == View.VISIBLE }
        assertEquals("No organizations found", activity.text(R.id.emptyText))
    }

    @Test
    fun failedSearchStopsTheSpinner() {
        val activity = chooser()
        // ViewModelProviders.of(activity) returns the activity-scoped instance, which is the same
        // view model the screen observes.
        val viewModel = androidx.lifecycle.ViewModelProviders.of(activity)[OrganizationSearchViewModel::class.java]
        // Tokens are cleared only after the favourites have loaded, so only the search request
        // fails.
        LeagueServer.table("tokens").clear()
        activity.view<EditText>(R.id.searchInput).setText("abr")
        waitFor("the failed search") { viewModel.organizations.value?.status == Status.ERROR }
        assertFalse(activity.view<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
        assertEquals("No organizations found", activity.text(R.id.emptyText))
    }

    @Test
    fun followingAnOrganizationOffersToSelectIt() {
        val activity = chooser()
        activity.search("abr", "Abruzzo Five")
        activity.row(0).view<View>(R.id.like_button).performClick()
        waitFor("the selection dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The follow reaches the server before the dialog is answered, so following does not
        // depend on the answer.
        assertEquals(listOf(1, 2, 3), favourites())
        // Only the start of the message is compared, so text after the question does not affect
        // the test.
        assertTrue(dialogMessage().startsWith("Do you want to switch to \"Abruzzo Five\" now?"))
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(3, Hawk.get<Int>("selected_org_id"))
        assertTrue(activity.startedSplash())
    }

    @Test
    fun unfollowingAfterConfirmationRemovesTheFavourite() {
        val activity = chooser()
        // Waits until the session store holds two organizations as well as the list, not the list
        // alone. The last-favourite test shows that the like button's outcome differs when only
        // one is stored.
        waitFor("the favourites") { activity.names().size == 2 && CommonInjector.getComponent().sessionStore().organizations.size == 2 }
        activity.row(1).view<View>(R.id.like_button).performClick()
        assertEquals("Remove this organization from your favourites?", dialogMessage())
        answer(DialogInterface.BUTTON_POSITIVE)
        // After confirming, the server keeps only organization 1 for user 1.
        waitFor("the removal") { favourites() == listOf(1) }
        waitFor("the snackbar") { activity.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Adriatic Cup removed from your favourites", activity.snackbar())
    }

    @Test
    fun theLastFavouriteCannotBeUnfollowed() {
        // Removes organization 2 for every user before the screen opens, which leaves user 1 with
        // a single favourite.
        LeagueServer.table("favourites").removeIf { it.int("organization_id") == 2 }
        val activity = chooser()
        waitFor("the favourite") { activity.names().size == 1 && CommonInjector.getComponent().sessionStore().organizations.size == 1 }
        val like = activity.row(0).view<LikeButton>(R.id.like_button)
        like.performClick()
        assertEquals("You must follow at least one organization.", dialogMessage())
        answer(DialogInterface.BUTTON_POSITIVE)
        // After the refusal is acknowledged, the heart stays filled and the server table is
        // unchanged.
        assertTrue(like.isLiked)
        assertEquals(listOf(1), favourites())
    }

    @Test
    fun firstRunNeedsAFavouriteToContinue() {
        // User 2 has no favourites, so the screen opens in its setup state with the floating
        // button shown.
        val activity = chooser(2)
        waitFor("the setup state") { activity.text(R.id.emptyText).startsWith("Search for your organizations") }
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fab).visibility)
        // With no favourite yet, the floating button only shows a snackbar and stays on the
        // screen.
        activity.view<View>(R.id.fab).performClick()
        idle()
        assertEquals("Follow at least one organization to continue", activity.snackbar())
        activity.search("abr", "Abruzzo Five")
        activity.row(0).view<View>(R.id.like_button).performClick()
        waitFor("the selection dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The neutral answer does not switch organization. The new favourite must still reach the
        // session store before the floating button lets the user continue.
        answer(DialogInterface.BUTTON_NEUTRAL)
        waitFor("the stored favourite") { CommonInjector.getComponent().sessionStore().organizations.isNotEmpty() }
        activity.view<View>(R.id.fab).performClick()
        assertTrue(activity.startedSplash())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun detailShowsTheOrganizationAndJoinsIt() {
        val chooser = chooser()
        chooser.search("abr", "Abruzzo Five")
        chooser.row(0).performClick()
        // Robolectric records started activities but does not launch them, so the detail activity
        // is built by hand from the recorded intent.
        val intent = shadowOf(chooser).nextStartedActivity
        assertEquals(OrganizationDetailActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(OrganizationDetailActivity::class.java, intent).setup().get()
        assertEquals("Abruzzo Five", activity.text(R.id.organizationNameTextView))
        assertEquals("Chieti", activity.text(R.id.organizationCity))
        assertEquals("Organizer: Chieti Sport", activity.text(R.id.organizer))
        val tournaments = activity.view<RecyclerView>(R.id.tournamentsRecyclerView)
        waitFor("the tournaments") { tournaments.adapter?.itemCount == 2 }
        assertFalse(activity.view<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        // The adapter count can be correct before row 1 is laid out, so the holder is waited for
        // separately.
        waitFor("the tournament rows") { tournaments.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Chieti Winter Cup", tournaments.findViewHolderForAdapterPosition(1)!!.itemView.view<TextView>(R.id.tournament_name).text)
        activity.view<Button>(R.id.joinButton).performClick()
        waitFor("the join dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        // Joining adds organization 3 to the server favourites before the dialog is answered.
        // Answering with the positive button then selects it.
        assertEquals(listOf(1, 2, 3), favourites())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(3, Hawk.get<Int>("selected_org_id"))
        assertTrue(activity.startedSplash())
    }

    @Test
    fun upFinishesBothScreens() {
        val chooser = chooser()
        // A RoboMenuItem carrying android.R.id.home stands for the Up button.
        chooser.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(chooser.isFinishing)
        // The detail screen is opened from organization 1 as Gson parses it from the server table,
        // through the activity's own createIntent.
        val org = LeagueServer.gson.fromJson(LeagueServer.find("organizations", 1), com.norrinor.core.models.Organization::class.java)
        val detail = Robolectric.buildActivity(OrganizationDetailActivity::class.java, OrganizationDetailActivity.createIntent(app(), org)).setup().get()
        detail.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(detail.isFinishing)
    }
}
