/*
 * Supplies a ViewPager with one zoomable PhotoView per photo and loads each image from its URL
 * with Glide. Photos are appended by addPhotos, pages are built in instantiateItem and detached in
 * destroyItem. A progress wheel handed in by the hosting screen is shown while the page at
 * currentPosition loads, and is hidden when a load ends.
 */
package com.norrinor.gallery.photo

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norrinor.core.models.Photo
import com.github.chrisbanes.photoview.PhotoView
import com.pnikosis.materialishprogress.ProgressWheel

class GalleryPhotoPagerAdapter(
    private val context: Context
) : PagerAdapter() {

    private val photos: MutableList<Photo> = mutableListOf()
    /**
     * Set by the pager's page-change listener and read only to decide whether a page being built
     * should reveal the progress wheel.
     */
    var currentPosition = 0

    private var progressBar: ProgressWheel? = null

    /**
     * Appends to the existing list rather than replacing it; the notify call makes the pager
     * rebuild its pages.
     */
    fun addPhotos(data: List<Photo>) {
        photos.addAll(data)
        notifyDataSetChanged()
    }

    fun setProgressBar(progressBar: ProgressWheel) {
        this.progressBar = progressBar
    }

    /**
     * Each page's key is the PhotoView instance that instantiateItem returns, so they are matched
     * by identity.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun getCount(): Int = photos.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With no photos, no view is added and Unit is returned as the page key.
        if (photos.isEmpty()) {
            return Unit
        }

        // Neighbouring pages are built too, so only the page the user is on reveals the wheel;
        // with currentPosition 2, building page 3 leaves it alone.
        if (progressBar != null) {
            if (currentPosition == position) {
                progressBar?.visibility = View.VISIBLE
            }
        }

        val itemView = PhotoView(container.context)

        Glide
            .with(context)
            .load(photos[position].url)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The wheel is shared by every page, so a neighbouring page that finishes
                    // first also hides it.
                    progressBar?.visibility = View.GONE
                    // Returning false lets Glide still place the drawable into the PhotoView.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar?.visibility = View.GONE
                    return false
                }
            })
            .into(itemView)

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        (any as View).let { container.removeView(it) }
    }
}
