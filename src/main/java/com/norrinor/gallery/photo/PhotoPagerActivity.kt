/*
 * Shows a gallery's photos full screen in a swipeable pager, switching between a normal mode with
 * toolbar and an immersive mode without system bars. The view model holds the gallery, loading
 * status, view mode and selected photo id, and the activity observes each one: gallery changes
 * fill the adapter and scroll to the selected photo, and mode changes animate the toolbar and
 * drive SystemUiHelper. Taps reach a gesture detector before the pager and flip the mode. Page
 * swipes write back the selected id so the choice survives recreation.
 */
package com.norrinor.gallery.photo

import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.norrinor.core.models.Gallery
import com.norrinor.core.utils.HackyViewPager
import com.norrinor.gallery.R
import com.pnikosis.materialishprogress.ProgressWheel
import me.zhanghai.android.systemuihelper.SystemUiHelper

class PhotoPagerActivity : AppCompatActivity() {

    private lateinit var viewModel: PhotoPagerViewModel

    /**
     * Lazy so that findViewById runs on first use, which is the setAdapter call after
     * setContentView; touching it earlier would find no progress wheel.
     */
    private val pagerAdapter by lazy {
        GalleryPhotoPagerAdapter(this)
            .apply { setProgressBar(findViewById(R.id.progress_bar)) }
    }

    private val systemUiHelper by lazy {
        // The callback receives whether the system bars are now shown, which keeps the toolbar in
        // step when the user swipes the bars back in.
        SystemUiHelper(this, SystemUiHelper.LEVEL_IMMERSIVE, SystemUiHelper.FLAG_IMMERSIVE_STICKY) {
            onSystemUiVisibilityChange(it)
        }
    }

    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // A single tap toggles between normal and immersive mode
                when (viewModel.viewModeLiveData.value) {
                    PhotoPagerViewModel.ViewMode.IMMERSIVE -> {
                        viewModel.viewModeLiveData.value = PhotoPagerViewModel.ViewMode.NORMAL
                    }
                    PhotoPagerViewModel.ViewMode.NORMAL -> {
                        viewModel.viewModeLiveData.value = PhotoPagerViewModel.ViewMode.IMMERSIVE
                    }
                    else -> {}
                }

                return true
            }
        })
    }

    private fun showToolbar() {
        findViewById<Toolbar>(R.id.toolbar)
            .animate()
            .alpha(1F)
            .translationY(0F)
            .setDuration(300)
            .setInterpolator(FastOutSlowInInterpolator())
            .start()
    }

    private fun hideToolbar() {
        findViewById<Toolbar>(R.id.toolbar)
            .animate()
            .alpha(0F)
            .translationY(-findViewById<Toolbar>(R.id.toolbar).bottom
                .toFloat())
            .setDuration(300)
            .setInterpolator(FastOutSlowInInterpolator())
            .start()
    }

    private fun onSystemUiVisibilityChange(show: Boolean) {
        if (show) {
            showToolbar()
        } else {
            hideToolbar()
        }
    }

    private fun onLoadingStatusChanged(loadingStatus: PhotoPagerViewModel.LoadingStatus?) {
        when (loadingStatus) {
            PhotoPagerViewModel.LoadingStatus.LOADING -> {
                // This is the same wheel the adapter shows and hides for individual page loads.
                findViewById<ProgressWheel>(R.id.progress_bar).visibility = View.VISIBLE
            }
            PhotoPagerViewModel.LoadingStatus.LOADED -> {
                findViewById<ProgressWheel>(R.id.progress_bar).visibility = View.GONE
            }
            else -> {}
        }
    }

    private fun onGalleryChanged(gallery: Gallery?) {
        // A null gallery clears the title; the subtitle set in onCreate stays.
        findViewById<Toolbar>(R.id.toolbar).setTitle(gallery?.title)

        gallery?.photos?.let { pagerAdapter.addPhotos(it) }

        // Runs after the photos are added, so the target page exists when the pager moves to it.
        scrollToSelectedPhoto()
    }

    private fun onViewModeChanged(mode: PhotoPagerViewModel.ViewMode?) {
        when (mode) {
            PhotoPagerViewModel.ViewMode.NORMAL -> {
                showToolbar()
                systemUiHelper.show()
            }
            PhotoPagerViewModel.ViewMode.IMMERSIVE -> {
                hideToolbar()
                systemUiHelper.hide()
            }
            else -> {}
        }
    }

    /**
     * An id of 0 means no photo has been chosen, and the pager is left where it is.
     */
    private fun scrollToSelectedPhoto() {
        if (viewModel.selectedPhotoId != 0) {
            val selected = viewModel.galleryLiveData.value
                ?.photos
                ?.find { it.id == viewModel.selectedPhotoId }

            // If no photo matches, selected is null and indexOfFirst gives -1, not null, so the 0
            // fallback applies only when the gallery or its photo list is missing.
            val selectedPosition = viewModel.galleryLiveData.value
                ?.photos
                ?.indexOfFirst { it == selected }
                ?: 0

            // False jumps straight to the page without a scroll animation.
            findViewById<HackyViewPager>(R.id.view_pager).setCurrentItem(selectedPosition, false)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch passes through the detector first; an event it reports as handled never
        // reaches the pager or other views.
        if (gestureDetector.onTouchEvent(ev)) {
            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_pager)

        viewModel = ViewModelProviders.of(this)
            .get(PhotoPagerViewModel::class.java)

        findViewById<Toolbar>(R.id.toolbar).setTitle("")
        findViewById<Toolbar>(R.id.toolbar).setSubtitle(getString(R.string.album).toUpperCase())
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // All three observers are bound to this activity's lifecycle and stop delivering once it
        // is destroyed.
        viewModel.loadingStatusLiveData.observe(this) { onLoadingStatusChanged(it) }
        viewModel.galleryLiveData.observe(this) { onGalleryChanged(it) }
        viewModel.viewModeLiveData.observe(this) { onViewModeChanged(it) }

        // Keeps three pages on each side built, so up to seven PhotoViews load at once, which is
        // why the adapter checks currentPosition before showing the wheel.
        findViewById<HackyViewPager>(R.id.view_pager).setOffscreenPageLimit(3)
        findViewById<HackyViewPager>(R.id.view_pager).setAdapter(pagerAdapter)
        findViewById<HackyViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Recorded before any other step so pages built from now on compare against the
                // new position.
                pagerAdapter.currentPosition = position

                if (viewModel.galleryLiveData.value?.photos != null) {
                    // The adapter's list grows with each gallery emission, so a page index may
                    // exceed the current gallery's photo count; this check stops get from going
                    // out of bounds.
                    if (pagerAdapter.currentPosition < viewModel.galleryLiveData.value?.photos?.size!!) {
                        viewModel.selectedPhotoId = viewModel.galleryLiveData.value?.photos
                            ?.get(pagerAdapter.currentPosition)
                            ?.id ?: 0
                    }
                }
            }
        })

        // A recreated screen keeps the photo being viewed, which the retained view model holds.
        if (intent.data != null) {
            // A launch from a URI reads both ids from its query parameters, for example
            // galleryId=12 and selectedId=40; a missing or non-numeric value throws here.
            viewModel.setGalleryId(intent.data!!.getQueryParameter("galleryId")!!.toInt())
            if (savedInstanceState == null) viewModel.selectedPhotoId = intent.data!!.getQueryParameter("selectedId")!!.toInt()
        } else {
            // Otherwise both ids come from intent extras, where getInt returns 0 for a missing
            // key, and a selectedId of 0 then means no photo is chosen.
            viewModel.setGalleryId(intent.extras!!.getInt("galleryId"))
            if (savedInstanceState == null) viewModel.selectedPhotoId = intent.extras!!.getInt("selectedId")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow simply closes this screen rather than navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
