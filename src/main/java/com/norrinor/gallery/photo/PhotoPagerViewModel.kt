/*
 * Holds the state of a photo pager screen as LiveData: the fetched gallery, a loading status and a
 * view mode. Dagger injects galleryApi in init, which has to happen before any fetch. Each
 * setGalleryId call goes through an observable delegate that fetches the gallery on an IO thread
 * and publishes the result on the main thread. The photo ids are plain stored values with no side
 * effects.
 */
package com.norrinor.gallery.photo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.EnjResponse
import com.norrinor.core.models.Gallery
import com.norrinor.gallery.api.GalleryAPI
import com.norrinor.gallery.di.DaggerGalleryComponent
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class PhotoPagerViewModel : ViewModel() {

    enum class LoadingStatus { LOADING, LOADED }
    enum class ViewMode { NORMAL, IMMERSIVE }

    @Inject
    lateinit var galleryApi: GalleryAPI

    val galleryLiveData = MutableLiveData<Gallery>()
    val loadingStatusLiveData = MutableLiveData<LoadingStatus>()
    val viewModeLiveData = MutableLiveData<ViewMode>()

    private var photoId: Int = 0

    // Loads the gallery every time a different id is set
    private val galleryIdDelegate: ReadWriteProperty<Any?, Int> =
            Delegates.observable(0) { property, oldValue, newValue ->
                if (newValue != oldValue) {

                    // The delegate starts at 0, so a first call with 0 fetches nothing. Both
                    // callbacks run on the main thread, where assigning LiveData.value is allowed.
                    // A failure still marks LOADED but leaves galleryLiveData as it was.
                    galleryApi
                            .getGallery(newValue)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action1<EnjResponse<Gallery>> { response ->
                                galleryLiveData.value = response.data
                                loadingStatusLiveData.value = LoadingStatus.LOADED
                            }, Action1<Throwable> { loadingStatusLiveData.value = LoadingStatus.LOADED })
                }
            }

    /**
     * The observer callback is empty, so this acts as a plain stored Int starting at 0.
     */
    var selectedPhotoId: Int by Delegates.observable(0) { _, _, _ -> }

    init {
        // galleryApi is lateinit and is dereferenced by the delegate, so injection must finish
        // before setGalleryId is called.
        DaggerGalleryComponent
                .builder()
                .setCommonComponent(CommonInjector.getComponent())
                .build()
                .inject(this)

        loadingStatusLiveData.value = LoadingStatus.LOADING
        viewModeLiveData.value = ViewMode.NORMAL
    }

    fun setGalleryId(galleryId: Int) {
        // The delegate is called directly rather than through a delegated property; the property
        // reference only fills the metadata argument that the observable passes to its callback.
        galleryIdDelegate.setValue(this,
                this::galleryIdDelegate,
                galleryId)
    }

    fun getPhotoId(): Int {
        return this.photoId
    }

    fun setPhotoId(photoId: Int) {
        this.photoId = photoId
    }

}
