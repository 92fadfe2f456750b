/*
 * Shows the galleries of one entity as a grid and lets the user open, create, rename and delete
 * them. onCreate sets up the toolbar and grid and registers the observers. It then reads the
 * entity type and id from the intent's query parameters into the view model, and that assignment
 * starts the load. The galleries observer turns each Resource state into the swipe spinner, the
 * empty state or the list contents. The permissions list decides whether the add button shows and
 * which long-press options appear. Dialogs pass the entered names to view model calls, whose
 * results reach the screen through the same galleries observer.
 */
package com.norrinor.gallery.list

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.extensions.isTablet
import com.norrinor.core.models.EnjPermissions
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.GalleryEntityType
import com.norrinor.core.network.Status
import com.norrinor.core.utils.EnjDialog
import com.norrinor.core.utils.GridSpacingItemDecoration
import com.norrinor.core.utils.ScreenUtils
import com.norrinor.gallery.R
import com.norrinor.gallery.items.GalleryItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import kotlin.math.roundToInt

class GalleryListActivity : AppCompatActivity(),
    FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    private lateinit var viewModel: GalleryListViewModel
    /**
     * Passing the activity as the listener registers it for both item click and long click
     * callbacks; the adapter starts with no items and is filled later by updateDataSet.
     */
    private val adapter = FlexibleAdapter<IFlexible<*>>(null, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.galleries_layout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        viewModel = ViewModelProviders.of(this).get(GalleryListViewModel::class.java)

        findViewById<FrameLayout>(R.id.toolbar_progress).visibility = View.GONE
        findViewById<View>(R.id.session_warning).visibility = View.GONE

        toolbar.title = getString(R.string.galleries_activity_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The swipe layout serves only as a loading spinner: it is enabled while a load runs and
        // disabled again on success or error, so the user cannot pull to refresh.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false

        findViewById<RecyclerView>(R.id.gallery_list).apply {
            setHasFixedSize(true)
            // Tablets get 2 columns and other devices 3; the same span count is given to the
            // spacing decoration so its gaps line up with the columns.
            val spans = if (isTablet(this@GalleryListActivity)) 2 else 3
            layoutManager = GridLayoutManager(this@GalleryListActivity, spans)
            // 1.5 dp is converted to pixels and rounded to a whole number of pixels for the gap
            // between cells.
            addItemDecoration(GridSpacingItemDecoration(spans, ScreenUtils.dpToPx(1.5f).roundToInt(), false))
            adapter = this@GalleryListActivity.adapter
        }

        observeChanges()

        // The intent URI must carry an entity query parameter and a numeric id: a missing
        // parameter throws on !! and a non-numeric id throws on toInt. Assigning the pair starts
        // the load in the view model only when it differs from the pair already held there.
        viewModel.entityInfo = intent.data!!.let { Pair(GalleryEntityType.fromString(it.getQueryParameter("entity")!!), intent.data!!.getQueryParameter("id")!!.toInt()) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun observeChanges() {
        // A null value and an empty success list both show the empty state; on success the adapter
        // is given the fully rebuilt list, even when it is empty, so items from an earlier value
        // are cleared, with animation.
        viewModel.galleries.observe(this) {
            val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            if (it != null) {
                when (it.status) {
                    Status.LOADING -> {
                        swipeLayout.isEnabled = true
                        swipeLayout.isRefreshing = true
                    }
                    Status.SUCCESS -> {
                        swipeLayout.isRefreshing = false
                        swipeLayout.isEnabled = false
                        it.data?.let { galleries ->
                            if (galleries.isEmpty()) {
                                this@GalleryListActivity.showEmptyState()
                            } else {
                                this@GalleryListActivity.showGalleryList()
                            }
                            val galleryItems: MutableList<IFlexible<*>> = mutableListOf()
                            galleries.forEach { gallery -> galleryItems.add(GalleryItem(gallery)) }
                            adapter.updateDataSet(galleryItems, true)
                        }
                    }
                    Status.ERROR -> {
                        swipeLayout.isRefreshing = false
                        swipeLayout.isEnabled = false
                        // On error the current list stays on screen and only the message is shown.
                        Toast.makeText(this@GalleryListActivity, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            if (it == null) {
                this@GalleryListActivity.showEmptyState()
            }
        }
        // A null permission list is ignored, so the button keeps its layout visibility until a
        // load returns permissions.
        viewModel.permissions.observe(this) {
            it ?: return@observe
            val fab = findViewById<FloatingActionButton>(R.id.fab_button)
            if (EnjPermissions.CREATE in it) {
                fab.show()
            } else {
                fab.hide()
            }
        }
        // The click handler checks CREATE again against the latest permission value, so a tap does
        // nothing while permissions are unknown or lack it.
        findViewById<FloatingActionButton>(R.id.fab_button).setOnClickListener {
            viewModel.permissions.value?.let {
                if (EnjPermissions.CREATE in it) this@GalleryListActivity.showCreateDialog()
            }
        }
    }

    private fun showGalleryList() {
        findViewById<RecyclerView>(R.id.gallery_list).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.no_items_layout).visibility = View.GONE
    }

    private fun showEmptyState() {
        findViewById<RelativeLayout>(R.id.no_items_layout).visibility = View.VISIBLE
        // Glide loads the drawable with a cross-fade into the placeholder image each time the
        // empty state is shown.
        Glide.with(this).load(R.drawable.ic_no_galleries)
            .transition(DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.no_items_image))
        findViewById<TextView>(R.id.no_items_text).text = getString(R.string.no_galleries)
        findViewById<RecyclerView>(R.id.gallery_list).visibility = View.GONE
    }

    private fun showCreateDialog() {
        // The entered name must be 3 to 30 characters; the callback only starts the request, and
        // the new gallery appears once the view model posts the longer list.
        EnjDialog.showInputDialog(
            this,
            R.color.swipe_blue,
            R.drawable.ic_new_gallery,
            R.string.new_gallery_dialog_title,
            R.string.new_gallery_dialog_body,
            R.string.new_gallery_dialog_positive_button,
            minLength = 3,
            maxLength = 30,
            positiveTextRes = android.R.string.ok,
            negativeTextRes = R.string.cancel_dialog,
            positiveCallback = { galleryName ->
                viewModel.createGallery(galleryName)
            }
        )
    }

    private fun showEditDialog(gallery: Gallery) {
        // The field is prefilled with the current title; after a successful rename the view model
        // replaces the gallery at the same position in the list.
        EnjDialog.showInputDialog(
            this,
            R.color.swipe_orange,
            R.drawable.ic_edit_gallery,
            R.string.edit_gallery_dialog_title,
            R.string.edit_gallery_dialog_body,
            R.string.new_gallery_dialog_positive_button,
            inputPrefillText = gallery.title,
            minLength = 3,
            maxLength = 30,
            positiveTextRes = R.string.rename,
            negativeTextRes = R.string.cancel_dialog,
            positiveCallback = { galleryName ->
                viewModel.renameGallery(gallery.id, galleryName)
            }
        )
    }

    private fun showDeleteConfirmDialog(gallery: Gallery) {
        // Deletion starts only after the user confirms; the row disappears when the view model
        // posts the shortened list.
        EnjDialog.showDialog(
            this,
            R.color.swipe_red,
            R.drawable.ic_delete_gallery,
            R.string.delete_gallery_dialog_title,
            R.string.delete_gallery_dialog_body,
            R.string.delete,
            R.string.cancel_dialog,
            positiveCallback = {
                viewModel.deleteGallery(gallery.id)
            }
        )
    }

    /* FlexibleAdapter onClick & onLongClick */
    override fun onItemClick(view: View, position: Int): Boolean {
        (adapter.getItem(position) as? GalleryItem)?.let { viewModel.openGallery(this@GalleryListActivity, it.model.id) } ?: return false
        // This line is reached only when the tapped item is a GalleryItem; any other item makes
        // the elvis return false, so the click is not consumed.
        return true
    }

    override fun onItemLongClick(position: Int) {
        // Long presses on items that are not galleries, or made before permissions have loaded, do
        // nothing.
        val item = (adapter.getItem(position) as? GalleryItem)?.model ?: return
        // first holds whether DELETE is granted and second whether EDIT is granted.
        val canEditAndDelete = viewModel.permissions.value?.let {
            Pair(it.contains(EnjPermissions.DELETE), it.contains(EnjPermissions.EDIT))
        } ?: return
        if (!canEditAndDelete.first && !canEditAndDelete.second) {
            return
        }
        // Options are added in a fixed order, Delete before Rename, so the picked index depends on
        // which are present: with both, 0 is delete and 1 is rename; with only EDIT, the single
        // option 0 is rename.
        val options: MutableList<CharSequence> = mutableListOf()
        if (canEditAndDelete.first) options.add(getString(R.string.delete))
        if (canEditAndDelete.second) options.add(getString(R.string.rename))
        AlertDialog.Builder(this)
            .setItems(options.toTypedArray()) { _, which ->
                when (which) {
                    // Index 0 maps to delete when DELETE is granted and otherwise to rename,
                    // matching the list built above.
                    0 -> if (canEditAndDelete.first) this@GalleryListActivity.showDeleteConfirmDialog(item) else if (canEditAndDelete.second) this@GalleryListActivity.showEditDialog(item)
                    // Index 1 exists only when both options were added, so here it is always
                    // rename.
                    1 -> this@GalleryListActivity.showEditDialog(item)
                }
            }.show()
    }
}
