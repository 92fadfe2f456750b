/*
 * Runs VersionCheckService against the first row of LeagueServer's app_versions table. check()
 * builds the service, registers a listener that counts its calls, attaches the test activity and
 * starts the check. It then waits until either the listener has run or a dialog exists. Each test
 * first edits update_type or gone on that row, then reads the dialog's texts and presses its
 * buttons.
 */
package com.norrinor.network

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.forzapescaraleague.R
import com.norrinor.idle
import com.norrinor.waitFor
import leagueserver.LeagueServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(LeagueTestRunner::class)
class VersionCheckServiceTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Counts listener calls; 0 means the service never reported back.
     */
    private var checked = 0

    private fun check(): Dialog? {
        VersionCheckService(app().appComponent.proManagerAPI()).apply {
            setListener { checked++ }
            setActivity(activity)
            checkVersion()
        }
        // The first sign of completion may come before all main-thread work is posted, so the
        // short sleep and idle let a late dialog appear before it is read.
        waitFor("the version check") { checked > 0 || ShadowDialog.getLatestDialog() != null }
        Thread.sleep(100)
        idle()
        // Null when the check ended without showing any dialog.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Sets update_type on the first row; in these tests 1 gives an update dialog, 2 an important
     * one and -1 the dropped-version dialog.
     */
    private fun serverAnswers(updateType: Int) =
            LeagueServer.table("app_versions").first().addProperty("update_type", updateType)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun upToDateShowsNoDialog() {
        assertNull(check())
        // An up-to-date answer calls the listener once and shows no dialog.
        assertEquals(1, checked)
    }

    @Test
    fun updateOpensTheStore() {
        serverAnswers(1)
        val dialog = check()!!
        // The listener still runs when the update dialog is shown.
        assertEquals(1, checked)
        assertEquals("Update available", dialog.text(R.id.title))
        dialog.findViewById<Button>(R.id.positive_button)!!.performClick()
        // The positive button starts a market: URI for the app's own package.
        assertEquals("market://details?id=com.norrinor.forzapescaraleague", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun criticalUpdateCanBeIgnored() {
        serverAnswers(2)
        val dialog = check()!!
        assertEquals("Important update available", dialog.text(R.id.title))
        dialog.findViewById<Button>(R.id.negative_button)!!.performClick()
        // The negative button only dismisses the important-update dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun droppedVersionClosesTheApp() {
        serverAnswers(-1)
        val dialog = check()!!
        assertEquals("Close app", dialog.text(R.id.negative_button))
        dialog.findViewById<Button>(R.id.negative_button)!!.performClick()
        // In the dropped-version dialog the negative button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goneVersionShowsTheDroppedDialogWithoutTheListener() {
        LeagueServer.table("app_versions").first().addProperty("gone", true)
        val dialog = check()!!
        assertEquals("This version is no longer supported", dialog.text(R.id.title))
        // With gone set, the dropped dialog shows and the listener is never called.
        assertEquals(0, checked)
    }
}
