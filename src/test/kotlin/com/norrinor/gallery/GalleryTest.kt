/*
 * Tests the gallery list, gallery detail and photo pager screens, each opened by a deep link under
 * SCHEME, against the galleries, photos, reactions and permissions held in LeagueServer tables.
 * Top-level helpers build an activity from a link, read a FlexibleAdapter's items, lay out a grid
 * so its cells exist, and drive the list and input dialogs the screens show. Assertions read both
 * the views and the server tables, so an edit must reach the server as well as the screen.
 * Clearing the tokens or gallery_permissions tables drives the failure paths.
 */
package com.norrinor.gallery

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.Role
import com.norrinor.core.models.User
import com.norrinor.core.network.Status
import com.norrinor.core.services.UploadImageService
import com.norrinor.core.utils.HackyViewPager
import com.norrinor.gallery.detail.GalleryDetailActivity
import com.norrinor.gallery.items.GalleryItem
import com.norrinor.gallery.items.PhotoItem
import com.norrinor.gallery.items.UploadLoadingItem
import com.norrinor.gallery.list.GalleryListActivity
import com.norrinor.gallery.list.GalleryListViewModel
import com.norrinor.gallery.photo.PhotoPagerActivity
import com.norrinor.gallery.photo.PhotoPagerViewModel
import com.norrinor.idle
import com.norrinor.signIn
import com.norrinor.uncaughtDuring
import com.norrinor.waitFor
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

private const val SCHEME = "com.norrinor.forzapescaraleague://"

/**
 * Starts the activity with an ACTION_VIEW intent on SCHEME + link and runs it through setup() to
 * the resumed state; for example, "gallery?id=1" opens gallery 1.
 */
private fun <T : Activity> open(type: Class<T>, link: String): T =
        Robolectric.buildActivity(type, Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + link))).setup().get()

private fun Activity.grid(id: Int) = findViewById<RecyclerView>(id)!!
/**
 * Every item the adapter holds at the moment of the call, in adapter order, loading items
 * included.
 */
private fun Activity.items(id: Int) = (grid(id).adapter as FlexibleAdapter<*>).let { a -> (0 until a.itemCount).map { a.getItem(it) } }
/**
 * Lays out the grid at 480×800 so the view holder at position exists; fails if that position falls
 * outside the laid-out area.
 */
private fun Activity.cell(id: Int, position: Int) = grid(id).apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
        .findViewHolderForAdapterPosition(position)!!.itemView
private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
/**
 * Presses the home (up) menu item and asserts that the activity is then finishing.
 */
private fun Activity.upFinishes() = assertTrue(apply { onOptionsItemSelected(RoboMenuItem(android.R.id.home)) }.isFinishing)
private fun fabShown(activity: Activity, id: Int) = activity.findViewById<FloatingActionButton>(id)!!.visibility == View.VISIBLE

/** Picks [label] in the latest list dialog. */
private fun pick(label: String) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { list ->
    list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it).toString() == label }, 0)
}

/**
 * The latest dialog, used for the input dialogs that carry the input and positiveButton views.
 */
private fun enjDialog(): Dialog = ShadowDialog.getLatestDialog()
private fun Dialog.input() = findViewById<EditText>(R.id.input)!!
private fun Dialog.positive() = findViewById<Button>(R.id.positiveButton)!!

private fun galleryTitles() = LeagueServer.table("galleries").map { it.str("title") }
private fun photoIds(galleryId: Int) = LeagueServer.table("photos").filter { it.int("gallery_id") == galleryId }.map { it.int("id") }

@RunWith(LeagueTestRunner::class)
class GalleryListTest {

    /**
     * Tournament 1 is expected to hold two galleries, and the wait is on that count.
     */
    private fun list(link: String = "gallerylist?entity=tournament&id=1") =
            open(GalleryListActivity::class.java, link).apply { waitFor("the galleries") { items(R.id.gallery_list).size == 2 } }

    @Test
    fun listShowsTheGalleriesAndOpensOne() {
        val activity = list()
        val cover = activity.cell(R.id.gallery_list, 0)
        assertEquals("Opening day", cover.findViewById<TextView>(R.id.gallery_title)!!.text.toString())
        assertEquals("3 photos", cover.findViewById<TextView>(R.id.gallery_count)!!.text.toString())
        // While signed out there is no add button, and a long press opens no menu dialog.
        assertFalse(fabShown(activity, R.id.fab_button))
        cover.performLongClick()
        assertEquals(null, ShadowDialog.getLatestDialog())
        cover.performClick()
        // A tap starts the detail screen through its own deep link.
        assertEquals(SCHEME + "gallery?id=1", shadowOf(activity).nextStartedActivity.dataString)
        activity.upFinishes()
    }

    @Test
    fun emptyListAndError() {
        // Team 102 has no galleries, while tournament 99 fails to load and shows its error as a
        // toast.
        val empty = open(GalleryListActivity::class.java, "gallerylist?entity=team&id=102")
        waitFor("the empty state") { empty.findViewById<View>(R.id.no_items_layout)!!.visibility == View.VISIBLE }
        assertEquals("No galleries yet", empty.text(R.id.no_items_text))
        open(GalleryListActivity::class.java, "gallerylist?entity=tournament&id=99")
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "No tournaments 99" }
    }

    @Test
    fun createTakesANameOf3To30Characters() {
        signIn(1)
        val activity = list()
        assertTrue(fabShown(activity, R.id.fab_button))
        activity.findViewById<View>(R.id.fab_button)!!.performClick()
        val dialog = enjDialog()
        // Two characters leave the confirm button disabled, while 31 typed characters are cut to
        // 30, so over-long input is truncated rather than refused.
        dialog.input().setText("ab")
        assertFalse(dialog.positive().isEnabled)
        dialog.input().setText("x".repeat(31))
        assertEquals(30, dialog.input().text.length)
        dialog.input().setText("Semi finals")
        dialog.positive().performClick()
        // The new gallery appears as the third item, at the end of the list, and in the server
        // table.
        waitFor("the new gallery") { activity.items(R.id.gallery_list).size == 3 }
        assertEquals("Semi finals", (activity.items(R.id.gallery_list)[2] as GalleryItem).model.title)
        assertTrue("Semi finals" in galleryTitles())
    }

    @Test
    fun renameAndDeleteFollowTheServer() {
        signIn(1)
        val activity = list()
        // A long press opens the Rename and Delete menu, and Rename prefills the current title.
        activity.cell(R.id.gallery_list, 0).performLongClick()
        pick("Rename")
        assertEquals("Opening day", enjDialog().input().text.toString())
        enjDialog().input().setText("Day one")
        enjDialog().positive().performClick()
        waitFor("the new name") { (activity.items(R.id.gallery_list)[0] as GalleryItem).model.title == "Day one" }
        activity.cell(R.id.gallery_list, 0).performLongClick()
        pick("Delete")
        enjDialog().positive().performClick()
        waitFor("the removal") { activity.items(R.id.gallery_list).size == 1 }
        // a gallery the list does not hold: the server's answer leaves the list as it is
        LeagueServer.table("galleries").add(JsonObject().apply {
            addProperty("id", 50); addProperty("entity", "tournament"); addProperty("entity_id", 1); addProperty("title", "Elsewhere")
        })
        val viewModel = ViewModelProviders.of(activity).get(GalleryListViewModel::class.java)
        val answers = mutableListOf<Status>()
        viewModel.galleries.observeForever { answers += it.status }
        // observeForever delivers the current value on subscribing; clearing drops it so that only
        // the two answers that follow are counted.
        answers.clear()
        viewModel.renameGallery(50, "Renamed")
        waitFor("the rename") { answers.size == 1 }
        viewModel.deleteGallery(50)
        waitFor("the delete") { answers.size == 2 }
        assertEquals(listOf(Status.SUCCESS, Status.SUCCESS), answers)
        // Gallery 50 ends deleted and, with the first gallery renamed and then deleted, the table
        // keeps three titles in its own order.
        assertEquals(listOf("Final", "Delfini squad", "Tennis finals"), galleryTitles())
    }
}

@RunWith(LeagueTestRunner::class)
class GalleryDetailTest {

    /**
     * Waits until the photo grid holds the given number of items; gallery 1 has three.
     */
    private fun detail(id: Int = 1, photos: Int = 3) =
            open(GalleryDetailActivity::class.java, "gallery?id=$id").apply { waitFor("the photos") { items(R.id.photos_list).size == photos } }

    /**
     * Dispatches a down and then an up 50 ms apart at (1,1), so the view gets raw touch events
     * rather than a performClick call.
     */
    private fun View.tap() = SystemClock.uptimeMillis().let {
        dispatchTouchEvent(MotionEvent.obtain(it, it, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        dispatchTouchEvent(MotionEvent.obtain(it, it + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun albumReactions() = LeagueServer.table("reactions").filter { it.str("post_type") == "album" && it.int("post_id") == 1 }.map { it.str("reaction") }

    @Test
    fun detailShowsThePhotosAndReactsOnTheAlbum() {
        signIn(1)
        // Gives the session user a role with the REACTIONS permission before the screen opens; the
        // social bar is then expected to be visible.
        CommonInjector.getComponent().sessionStore().updateUser(User(1, "Mario", "Rossi", "mario@example.com", "", Role("Fan", listOf(User.UserPermissions.REACTIONS))))
        val activity = detail()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        assertEquals("Opening day", toolbar.title)
        assertEquals("ALBUM", toolbar.subtitle)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.social_bar)!!.visibility)
        // The first tap adds a Like on album 1 and the second removes it.
        activity.findViewById<View>(R.id.reaction_button)!!.tap()
        waitFor("the reaction") { albumReactions() == listOf("Like") }
        activity.findViewById<View>(R.id.reaction_button)!!.tap()
        waitFor("the removal") { albumReactions().isEmpty() }
        LeagueServer.table("tokens").clear()
        // With no tokens left on the server, two taps, each followed by 25 rounds of a 20 ms sleep
        // and an idle (about half a second), must raise no uncaught throwable.
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            repeat(2) { activity.findViewById<View>(R.id.reaction_button)!!.tap(); repeat(25) { Thread.sleep(20); idle() } }
        })
        // Signs in again after the tokens were cleared.
        signIn(1)
        activity.cell(R.id.photos_list, 1).performClick()
        // The cell at position 1 is photo 2 and opens the pager with it selected.
        assertEquals(SCHEME + "photo?galleryId=1&selectedId=2", shadowOf(activity).nextStartedActivity.dataString)
        activity.upFinishes()
    }

    @Test
    fun emptyGalleryAndError() {
        // Gallery 2 has no photos, so the wait is for zero items.
        val empty = detail(2, 0)
        waitFor("the empty state") { empty.findViewById<View>(R.id.empty_layout)!!.visibility == View.VISIBLE }
        assertEquals("No photos in this album yet", empty.text(R.id.empty_text))
        assertFalse(fabShown(empty, R.id.fab_add))
        val failed = open(GalleryDetailActivity::class.java, "gallery?id=99")
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "No galleries 99" }
        // After the error the refresh spinner must be stopped.
        assertFalse(failed.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!.isRefreshing)
    }

    @Test
    fun deletePhotoLeavesTheGrid() {
        signIn(1)
        val activity = detail()
        activity.cell(R.id.photos_list, 0).performLongClick()
        pick("Delete")
        enjDialog().positive().performClick()
        waitFor("the removal") { activity.items(R.id.photos_list).size == 2 }
        // Removing the first cell deletes photo 1 on the server and in the grid.
        assertEquals(listOf(2, 3), photoIds(1))
        assertEquals(listOf(2, 3), activity.items(R.id.photos_list).map { (it as PhotoItem).model.id })
    }

    @Test
    fun addedPhotosAreUploadedAndShown() {
        signIn(1)
        val activity = detail()
        assertTrue(fabShown(activity, R.id.fab_add))
        activity.findViewById<View>(R.id.fab_add)!!.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Grants every requested permission, since a zero-filled IntArray is all
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        // The granted request opens an ACTION_GET_CONTENT chooser, and a three-byte temp file is
        // returned as its result.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val adapter = activity.grid(R.id.photos_list).adapter as FlexibleAdapter<*>
        var uploading = false
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Latches true the first time an inserted range starts with an UploadLoadingItem,
            // because the later item checks see only the final state.
            override fun onItemRangeInserted(start: Int, count: Int) { uploading = uploading || adapter.getItem(start) is UploadLoadingItem }
        })
        // The screen started the upload service; the service is built from that intent and given
        // one start command with start id 1.
        val service = Robolectric.buildService(UploadImageService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1).get()
        waitFor("the upload item") { uploading }
        // Four items with a PhotoItem at index 0 means no loading item stands at the front and the
        // uploaded photo has been added.
        waitFor("the new photo") { activity.items(R.id.photos_list).size == 4 && activity.items(R.id.photos_list)[0] is PhotoItem }
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The server received exactly one file, three bytes long.
        assertEquals(listOf(3), LeagueServer.files.values.map { it.second.size })
        assertTrue((activity.items(R.id.photos_list)[3] as PhotoItem).model.url.contains("/uploads/"))
    }

    @Test
    fun failedUploadShowsAnErrorAndStopsTheService() {
        signIn(1)
        val activity = detail()
        // Clearing gallery_permissions makes the upload fail on the server.
        LeagueServer.table("gallery_permissions").clear()
        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1)); deleteOnExit() }
        // Two URIs of the same file are queued for gallery 1.
        UploadImageService.start(activity, listOf(Uri.fromFile(image), Uri.fromFile(image)), 1)
        val service = Robolectric.buildService(UploadImageService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1).get()
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Upload Error" && shadowOf(service).isStoppedBySelf }
        // Neither upload added a photo to gallery 1.
        assertEquals(listOf(1, 2, 3), photoIds(1))
    }
}

@RunWith(LeagueTestRunner::class)
class PhotoPagerTest {

    /**
     * Opens gallery 1 with selectedId and waits until the pager holds its three photos.
     */
    private fun pager(selected: Int) = open(PhotoPagerActivity::class.java, "photo?galleryId=1&selectedId=$selected")
            .apply { waitFor("the photos") { findViewById<HackyViewPager>(R.id.view_pager)!!.adapter!!.count == 3 } }

    @Test
    fun pagerOpensAtTheSelectedPhotoAndATapTogglesTheBars() {
        val activity = pager(2)
        // Photo 2 sits at page index 1.
        assertEquals(1, activity.findViewById<HackyViewPager>(R.id.view_pager)!!.currentItem)
        assertEquals("Opening day", activity.findViewById<Toolbar>(R.id.toolbar)!!.title)
        val mode = ViewModelProviders.of(activity).get(PhotoPagerViewModel::class.java).viewModeLiveData
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        // After a down and an up at (100,100) 50 ms apart, the main looper is advanced 400 ms
        // before the mode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(PhotoPagerViewModel.ViewMode.IMMERSIVE, mode.value)
        // Infix and binds tighter than !=, so this tests the masked fullscreen bit on the decor
        // view.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        activity.upFinishes()
    }

    @Test
    fun aFailedGalleryStopsTheSpinner() {
        val activity = open(PhotoPagerActivity::class.java, "photo?galleryId=99&selectedId=1")
        // Gallery 99 fails to load, and the progress bar must end GONE.
        waitFor("the failed load") { activity.findViewById<View>(R.id.progress_bar)!!.visibility == View.GONE }
    }

    @Test
    fun aPhotoNotInTheGalleryOpensTheFirst() {
        // Photo 99 is not in gallery 1, so the pager starts at page 0.
        assertEquals(0, pager(99).findViewById<HackyViewPager>(R.id.view_pager)!!.currentItem)
    }
}
