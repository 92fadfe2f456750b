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

    private val galleryLiveData = MutableLiveData<Gallery>()
    private val loadingStatusLiveData = MutableLiveData<LoadingStatus>()
    private val viewModeLiveData = MutableLiveData<ViewMode>()

    private var photoId: Int = 0

    // Loads the gallery every time a different id is set
    private val galleryIdDelegate: ReadWriteProperty<Any?, Int> =
            Delegates.observable(0) { property, oldValue, newValue ->
                if (newValue != oldValue) {

                    // The delegate starts at 0 and loads only on a change, so an id of 0 never
                    // loads and setting the same id twice loads once.
                    galleryApi
                            .getGallery(newValue)
                            .o(Schedulers.io())
                            .h(AndroidSchedulers.b())
                            .n(Action1<EnjResponse<Gallery>> { response ->
                                galleryLiveData.o(response.data)
                                // LOADED is posted only on a successful response; the error
                                // handler is empty, so after a failure the status stays LOADING.
                                loadingStatusLiveData.o(LoadingStatus.LOADED)
                            }, Action1<Throwable> { })
                }
            }

    var matchId: Int by Delegates.observable(0) { _, _, _ -> }

    init {
        // Injection must finish before setGalleryId is called, since the delegate reads the
        // lateinit galleryApi.
        DaggerGalleryComponent
                .builder()
                .commonComponent(CommonInjector.getComponent())
                .build()
                .inject(this)

        // Starting values, so observers get a status and a mode before any gallery id is set.
        loadingStatusLiveData.o(LoadingStatus.LOADING)
        viewModeLiveData.o(ViewMode.NORMAL)
    }

    fun getViewModeLiveData(): MutableLiveData<ViewMode> {
        return viewModeLiveData
    }

    fun getGalleryLiveData(): MutableLiveData<Gallery> {
        return galleryLiveData
    }

    fun getLoadingStatusLiveData(): MutableLiveData<LoadingStatus> {
        return loadingStatusLiveData
    }

    /**
     * Writes through the delegate so its observer runs and compares against the previous id.
     */
    fun setGalleryId(galleryId: Int) {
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
