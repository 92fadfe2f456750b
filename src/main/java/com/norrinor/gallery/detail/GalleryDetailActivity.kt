/*
 * Shows one photo album as a grid and lets users with the right permissions add or delete photos.
 * The album id comes from the "id" query parameter of the launch URI and is given to a view model.
 * The view model's gallery and permission live data then drive the screen: the gallery state
 * switches the refresh spinner, social bar, empty state and grid, and the permissions show or hide
 * the add button. Upload progress arrives as local broadcasts, registered in onCreate and
 * unregistered in onDestroy. A start adds a loading item at the top, while a finish or failure
 * reloads the album.
 */
package com.norrinor.gallery.detail

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.extensions.isTablet
import com.norrinor.core.models.EnjPermissions
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.Photo
import com.norrinor.core.network.Resource
import com.norrinor.core.network.Status
import com.norrinor.core.services.UploadImageService
import com.norrinor.core.utils.EnjDialog
import com.norrinor.core.utils.GridSpacingItemDecoration
import com.norrinor.core.utils.PhotoChooser
import com.norrinor.core.utils.ScreenUtils
import com.norrinor.core.utils.socialbar.SocialBarUtils
import com.norrinor.gallery.R
import com.norrinor.gallery.items.PhotoItem
import com.norrinor.gallery.items.UploadLoadingItem
import com.norrinor.reactions.Reaction
import com.norrinor.reactions.ReactionButton
import com.norrinor.reactions.ReactionSummary
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import kotlin.math.roundToInt

class GalleryDetailActivity : AppCompatActivity(), FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    private lateinit var viewModel: GalleryDetailViewModel

    /**
     * Starts empty, with this activity as listener, so taps and long presses reach onItemClick and
     * onItemLongClick. Each successful load replaces its items.
     */
    private val adapter = FlexibleAdapter<IFlexible<*>>(null, this)

    /**
     * Built on first use rather than at construction. Request code 1689 is handed to the chooser,
     * and onActivityResult forwards it every result that carries data.
     */
    private val photoChooserLazy: Lazy<PhotoChooser> = lazy {
        PhotoChooser(activity = this,
                requestCode = 1689)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_detail)

        setSupportActionBar(findViewById(R.id.toolbar))
        viewModel = ViewModelProviders.of(this).get(GalleryDetailViewModel::class.java)

        // broadcastReceiver is declared further down but is a property initializer, so it already
        // exists when onCreate runs.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, IntentFilter("upload_image_broadcast"))

        findViewById<Toolbar>(R.id.toolbar).apply {
            subtitle = getString(R.string.album).toUpperCase()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.photos_list).apply {
            setHasFixedSize(true)
            // Tablets get 3 columns and other devices 4. The same count feeds the spacing
            // decoration so that the 1.5dp gaps match the columns.
            val spanCount = if (isTablet) 3 else 4
            layoutManager = GridLayoutManager(this@GalleryDetailActivity, spanCount)
            addItemDecoration(GridSpacingItemDecoration(spanCount, ScreenUtils.dpToPx(1.5f).roundToInt(), false))
            adapter = this@GalleryDetailActivity.adapter
        }
        viewModel.galleryResource.observe(this) { onGalleryResource(it) }
        viewModel.permissions.observe(this) { onPermissionsChanged(it) }

        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            onAddClicked(it)
        }
        // Both !! throw if the activity starts without a data URI or without an "id" parameter,
        // and toInt throws on a non-numeric value; for example, "?id=42" gives gallery 42.
        val postId = intent.data!!.getQueryParameter("id")!!
        viewModel.galleryId = postId.toInt()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents whose "broadcast_action" matches none of the three upload statuses are
            // ignored.
            when (intent.getIntExtra("broadcast_action", -1)) {
                UploadImageService.BROADCAST_STATUS_STARTED -> {
                    // The grid is shown first so the placeholder is visible even if the album was
                    // showing its empty state. The list is then scrolled to position 0, where the
                    // placeholder sits.
                    showGrid()
                    adapter.addItem(0, UploadLoadingItem())
                    findViewById<RecyclerView>(R.id.photos_list).scrollToPosition(0)
                }
                // The reload ends in a successful load whose updateDataSet replaces all items,
                // which also removes the loading placeholder.
                UploadImageService.BROADCAST_STATUS_FINISHED -> viewModel.refresh()
                UploadImageService.BROADCAST_STATUS_FAILED -> {
                    viewModel.refresh()
                    Toast.makeText(context, "Upload Error", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun onGalleryResource(resource: Resource<Gallery>?) {
        if (resource == null) return
        when (resource.status) {
            Status.LOADING -> {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
                // The social bar stays hidden until a successful result binds fresh reaction data.
                findViewById<FrameLayout>(R.id.social_bar).visibility = View.GONE
            }
            Status.SUCCESS -> {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
                    isRefreshing = false
                    // Pull-to-refresh is disabled after the first success, so the spinner only
                    // reacts to later LOADING states.
                    isEnabled = false
                }
                // A success without data only stops the spinner and leaves the rest of the screen
                // unchanged.
                val data = resource.data ?: return
                // A null or empty photo list shows the empty state. orEmpty below then yields an
                // empty data set rather than failing.
                if (data.photos.isNullOrEmpty()) {
                    showEmptyState()
                } else {
                    showGrid()
                }
                findViewById<Toolbar>(R.id.toolbar).title = data.title.trim()
                findViewById<FrameLayout>(R.id.social_bar).visibility = View.VISIBLE
                // Any reaction the user picks in the social bar is passed straight to the view
                // model.
                SocialBarUtils().bindReactions(
                        reactionButton = findViewById<ReactionButton>(R.id.reaction_button),
                        reactionSummary = findViewById<ReactionSummary>(R.id.reaction_summary),
                        reactionInfo = data.reactionInfo,
                        listener = object : SocialBarUtils.ReactionSelectedListener {
                            override fun onReactionSelected(reaction: Reaction?) {
                                viewModel.updateReaction(reaction)
                            }
                        })
                val items = data.photos.orEmpty().map { PhotoItem(it) }
                adapter.updateDataSet(items, true)
            }
            Status.ERROR -> {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                findViewById<FrameLayout>(R.id.social_bar).visibility = View.GONE
                Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onPermissionsChanged(permissions: List<EnjPermissions>?) {
        if (permissions == null) return
        // The add button is shown only when the list contains CREATE. A null list leaves the
        // button in its current state.
        if (permissions.contains(EnjPermissions.CREATE)) {
            findViewById<FloatingActionButton>(R.id.fab_add).show()
        } else {
            findViewById<FloatingActionButton>(R.id.fab_add).hide()
        }
    }

    /**
     * Goes through the permission check in the extension functions. The chooser opens at once if
     * access is already granted, or later from the request result.
     */
    private fun onAddClicked(view: View) {
        checkAndOpenPhotoChooser()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * which is the index of the tapped entry. The menu has a single "delete" entry at index 0, so
     * that entry leads to the confirmation.
     */
    private fun onDeleteChosen(photo: Photo, dialog: DialogInterface, which: Int) {
        if (which == 0) {
            openDeleteConfirmDialog(photo)
        }
    }

    /**
     * Deletion runs only from the positive button; cancelling does nothing.
     */
    private fun openDeleteConfirmDialog(photo: Photo) {
        EnjDialog.showDialog(this,
                R.color.dialog_accent,
                R.drawable.ic_dialog_delete,
                R.string.delete_photo_confirm,
                negativeTextRes = R.string.cancel,
                positiveTextRes = R.string.delete,
                positiveCallback = {
                    viewModel.deletePhoto(photo.id)
                })
    }

    /**
     * Long presses on anything but a PhotoItem, such as the upload placeholder, are ignored. The
     * delete menu appears only when the current permissions contain DELETE, and a null permissions
     * value counts as not allowed.
     */
    override fun onItemLongClick(position: Int) {
        val photoItem = adapter.getItem(position)
        if (photoItem !is PhotoItem) return
        val photo = photoItem.model
        if (viewModel.permissions.value?.contains(EnjPermissions.DELETE) == true) {
            val items = arrayOf<CharSequence>(getString(R.string.delete))
            AlertDialog.Builder(this)
                    .setItems(items) { dialog, which ->
                        onDeleteChosen(photo, dialog, which)
                    }
                    .show()
        }
    }

    /**
     * Returning false leaves clicks on non-photo items unhandled. Photos are opened through the
     * view model.
     */
    override fun onItemClick(view: View, position: Int): Boolean {
        val photoItem = adapter.getItem(position)
        if (photoItem !is PhotoItem) return false
        viewModel.openPhoto(this, photoItem.model)
        return true
    }

    /**
     * The reverse of showGrid: shows the empty layout with its image and text, and hides the list.
     */
    private fun showEmptyState() {
        findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.empty_gallery).transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.empty_image))
        findViewById<TextView>(R.id.empty_text).text = getString(R.string.no_photos)
        findViewById<RecyclerView>(R.id.photos_list).visibility = View.GONE
    }

    /**
     * Reads through the lazy holder, so the chooser is created on first access.
     */
    private val photoChooser: PhotoChooser
        get() = photoChooserLazy.value

    private fun showGrid() {
        findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.photos_list).visibility = View.VISIBLE
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are dropped. Otherwise the chooser gets the request and result
        // codes along with the current gallery id.
        if (data != null) {
            photoChooser.onActivityResult(requestCode, resultCode, data, viewModel.galleryId)
        }
    }

    /**
     * Public so the permission extension functions can call it once access is confirmed.
     */
    fun openPhotoChooser() {
        photoChooser.launch()
    }

    companion object
}
