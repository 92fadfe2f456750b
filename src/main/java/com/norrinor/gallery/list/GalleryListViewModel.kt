/*
 * Holds the gallery list and the permissions for one entity as LiveData and runs the gallery API
 * calls behind them. Setting entityInfo to a new pair triggers a load that posts a loading state,
 * then either success with the list and permissions or an error message. Create, rename and delete
 * each post a new success Resource built from a copy of the current list, so the activity redraws
 * through its one galleries observer.
 */
package com.norrinor.gallery.list

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.extensions.applyCompletableSchedulers
import com.norrinor.core.extensions.applySchedulers
import com.norrinor.core.extensions.toCompletable
import com.norrinor.core.extensions.toSingle
import com.norrinor.core.models.EnjPermissions
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.GalleryEntityType
import com.norrinor.core.network.Resource
import com.norrinor.core.network.error.EnjNetworkException
import com.norrinor.gallery.api.GalleryAPI
import com.norrinor.gallery.di.DaggerGalleryComponent
import javax.inject.Inject
import kotlin.properties.Delegates

class GalleryListViewModel: ViewModel(){
    init {
        // Kotlin runs initializers in declaration order, so injection happens first; the lateinit
        // fields have no initializers, so they keep the injected values.
        DaggerGalleryComponent.builder().setCommonComponent(CommonInjector.getComponent()).build().inject(this@GalleryListViewModel)
    }

    @Inject lateinit var galleryApi: GalleryAPI
    @Inject lateinit var navigator: Navigator

    val galleries = MutableLiveData<Resource<List<Gallery>>>()
    val permissions = MutableLiveData<List<EnjPermissions>>()
    /**
     * Starts as TOURNAMENT with id 0, and only an assignment that differs from the current pair
     * calls loadGalleries; assigning an equal pair loads nothing.
     */
    var entityInfo: Pair<GalleryEntityType?, Int> by Delegates.observable(
        Pair(GalleryEntityType.TOURNAMENT, 0)
    ) { _, oldValue, newValue ->
        if(newValue != oldValue) {
            loadGalleries()
        }
    }

    /* Gallery List Calls */
    private fun loadGalleries() {
        // Loading is posted when the request is subscribed. On failure, an error that is not an
        // EnjNetworkException, or that carries no message, is shown as the generic "Error" text.
        galleryApi.getGalleryList(entityInfo.first, entityInfo.second)
            .toSingle()
            .applySchedulers()
            .doOnSubscribe { galleries.value = Resource.loading() }
            .subscribe({ response ->
                galleries.value = Resource.success(response.data)
                // Permissions are set only here in this class, so they change only when a load
                // succeeds.
                permissions.value = response.permissions
            }, { error ->
                galleries.value = Resource.error((error as? EnjNetworkException)?.message ?: "Error")
            })
    }

    fun openGallery(activity: Activity, id: Int) {
        navigator.navigateToGallery(activity, id)
    }

    fun renameGallery(galleryId: Int, albumName: String) {
        galleryApi.renameGallery(galleryId, albumName)
            .toSingle()
            .applySchedulers()
            .subscribe({
                if(it != null) {
                    // Falls back to -1 when no list has been loaded yet.
                    val indexToUpdate = galleries.value?.data?.indexOfFirst { gallery -> gallery.id == galleryId } ?: -1
                    // A copy is edited and a new Resource is posted, so the previous list value is
                    // never mutated in place. A gallery no longer in the list is not put back.
                    val newList = galleries.value?.data?.toMutableList() ?: mutableListOf()
                    if (indexToUpdate >= 0) newList[indexToUpdate] = it
                    galleries.value = Resource.success(newList)
                }
            },{ error ->
                galleries.value = Resource.error((error as? EnjNetworkException)?.message ?: "Error")
            })
    }

    fun deleteGallery(galleryId: Int) {
        galleryApi.deleteGallery(galleryId)
            .toCompletable()
            .applyCompletableSchedulers()
            .subscribe({
                // removeIndex is null when no list exists and -1 when the id is absent; in both
                // cases the unchanged copy is still posted as success.
                val removeIndex = galleries.value?.data?.indexOfFirst { gallery -> gallery.id == galleryId }
                val newList = galleries.value?.data?.toMutableList() ?: mutableListOf()
                if (removeIndex != null && removeIndex >= 0) {
                    newList.removeAt(removeIndex)
                }
                galleries.value = Resource.success(newList)
            },{  /* Album not deleted */  })
    }

    fun createGallery(albumName: String) {
        galleryApi.createGallery(entityInfo.first, entityInfo.second, albumName)
            .toSingle()
            .applySchedulers()
            .subscribe({
                // A null response posts nothing; otherwise the new gallery is added at the end of
                // a copy of the list, or starts a one-item list if none was loaded.
                if(it != null) {
                    val newList = galleries.value?.data?.toMutableList() ?: mutableListOf()
                    newList.add(it)
                    galleries.value = Resource.success(newList)
                }
            },{ error ->
                galleries.value = Resource.error((error as? EnjNetworkException)?.message ?: "Error")
            })
    }
}
