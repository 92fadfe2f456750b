/*
 * Holds the state of a gallery's detail screen. Setting galleryId to a new value triggers a
 * network load, which publishes loading, success or error through galleryResource and publishes
 * the response's permissions. The API clients and navigator are injected in init, so galleryId
 * must not be set before construction finishes. Deleting a photo calls the API and then edits the
 * gallery already held in memory instead of reloading it. Reaction updates are fire-and-forget,
 * and their errors are ignored.
 */
package com.norrinor.gallery.detail

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.extensions.applyCompletableSchedulers
import com.norrinor.core.extensions.applySchedulers
import com.norrinor.core.extensions.networkCompletable
import com.norrinor.core.extensions.networkObservable
import com.norrinor.core.models.EnjPermissions
import com.norrinor.core.models.EnjResponse
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.Photo
import com.norrinor.core.models.PostType
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.network.Resource
import com.norrinor.core.network.error.EnjNetworkException
import com.norrinor.gallery.api.GalleryAPI
import com.norrinor.gallery.di.DaggerGalleryComponent
import com.norrinor.reactions.Reaction
import javax.inject.Inject
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GalleryDetailViewModel: ViewModel() {
    @Inject
    lateinit var galleryApi: GalleryAPI

    @Inject
    lateinit var norrinorApi: NorrinorAPI

    @Inject
    lateinit var navigator: Navigator

    /**
     * Starts at 0, and the observer only reloads when the value actually changes: 0→12 loads
     * gallery 12, but setting 12 again does nothing, so refresh() is the way to reload the same
     * id.
     */
    var galleryId: Int by Delegates.observable(0) { prop, old, new ->
        if(old != new) {
            //Reload gallery
            loadGallery()
        }
    }

    /**
     * Fills the lateinit fields from a gallery component built on the shared common component;
     * loadGallery and the other calls use those fields.
     */
    init {
        DaggerGalleryComponent.builder()
                .setCommonComponent(CommonInjector.getComponent())
                .build()
                .inject(this)
    }

    val galleryResource : MutableLiveData<Resource<Gallery>> = MutableLiveData()
    val permissions: MutableLiveData<List<EnjPermissions>> = MutableLiveData()

    fun deletePhoto(photoId: Int) {
        // On success the photo is removed from the cached gallery without refetching; a failure is
        // swallowed, so the list stays as it was.
        networkCompletable(galleryApi.deletePhoto(galleryId, photoId))
                .applyCompletableSchedulers()
                .subscribe({ onPhotoDeleted(photoId) }, this::ignoreError)

    }

    fun openPhoto(activity: Activity, item: Photo) {
        navigator.navigateToPhotoPager(activity, galleryId, item.id)
    }

    fun refresh() {
        loadGallery()
    }

    fun updateReaction(reaction: Reaction?) {
        // A null reaction means the user cleared theirs, so it is deleted on the server instead of
        // set.
        if(reaction == null) {
            removeReaction()
            return
        }
        // The post is addressed as an album by galleryId; the result is discarded and no LiveData
        // changes here.
        norrinorApi.setReactionOnPost(PostType.ALBUM.toString(), galleryId, reaction.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, this::ignoreError)
    }

    private fun removeReaction() {
        norrinorApi.deleteReaction(PostType.ALBUM.toString(), galleryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, this::ignoreError)
    }

    private fun loadGallery() {
        // Loading is published when the subscription starts and is later replaced by either
        // success or error.
        networkObservable(galleryApi.getGallery(galleryId))
                .applySchedulers()
                .doOnSubscribe(this::showLoading)
                .subscribe(this::onGalleryLoaded, this::onLoadError)
    }

    private fun onPhotoDeleted(id: Int) {
        //Remove the deleted photo from the loaded gallery
        val oldResource = galleryResource.value
        // indexOfFirst yields -1 when no photo has this id, and the whole chain yields null when
        // no gallery or photo list is loaded.
        val index = oldResource?.data?.photos?.indexOfFirst {
            it.id == id
        }

        // Copies the list so the removal works on a mutable list; with no photos loaded it starts
        // empty.
        val items = oldResource?.data?.photos?.toMutableList() ?: ArrayList()

        // A -1 or null index skips the removal. For example, ids [3, 7, 9] with id 7 give index 1
        // and leave [3, 9].
        index?.takeIf { it >= 0 }?.let {
            items.removeAt(it)
        }

        // Writes the list back into the same Gallery object, then republishes success so observers
        // see the change.
        oldResource?.data?.photos = items
        galleryResource.value = Resource.success(oldResource?.data)
    }

    private fun showLoading() {
        galleryResource.value = Resource.loading()
    }

    private fun onGalleryLoaded(response: EnjResponse<Gallery>) {
        galleryResource.value = Resource.success(response.data)
        // Permissions are only replaced on a successful load; loading and errors leave the
        // previous list.
        permissions.value = response.permissions
    }

    private fun onLoadError(error: Throwable) {
        // Only an EnjNetworkException with a non-null message reaches the UI; any other failure
        // shows "Error".
        galleryResource.value = Resource.error(error
                .let {
                    (it as? EnjNetworkException)?.message ?: "Error"
                })
    }

    private fun ignoreError(throwable: Throwable) {
    }
}
