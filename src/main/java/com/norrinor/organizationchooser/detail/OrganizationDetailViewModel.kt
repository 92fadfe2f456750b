/*
 * Holds the state of the organization detail screen in LiveData and runs its network calls. It
 * follows the shown organization, switches the app to it and loads its tournaments. Dependencies
 * are injected in init, and every method relies on that having run. Results come back on the main
 * thread and are posted as Resource values that the activity observes.
 */
package com.norrinor.organizationchooser.detail

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.Organization
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.network.Resource
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SingleLiveEvent
import com.norrinor.organizationchooser.di.DaggerOrganizationChooserComponent
import com.norrinor.organizationchooser.network.OrgChooserAPI
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OrganizationDetailViewModel: ViewModel() {
    val tournamentsLiveData = MutableLiveData<Resource<List<Tournament>>>()
    val organizationLiveData = MutableLiveData<Organization>()
    val favouriteLiveData = MutableLiveData<Resource<Unit>>()
    val joinEvent = SingleLiveEvent<Pair<Int, String>>()

    @Inject
    lateinit var norrinorAPI: NorrinorAPI
    @Inject
    lateinit var chooserAPI: OrgChooserAPI
    @Inject
    lateinit var navigator: Navigator
    @Inject
    lateinit var appState: AppState

    init {
        DaggerOrganizationChooserComponent.builder()
            .commonComponent(CommonInjector.getComponent())
            .build()
            .inject(this)
    }

    /**
     * Does nothing until organizationLiveData holds a value. doOnSubscribe sets loading
     * synchronously on the caller's thread, which must be the main thread for value to be set.
     * Inside the success lambda, it is the item emitted by addFavouriteOrganization, which shadows
     * the organization from let, so joinEvent carries that item's id and name.
     */
    fun addFavourite() {
        organizationLiveData.value?.let {
            chooserAPI.addFavouriteOrganization(it.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    favouriteLiveData.value = Resource.loading()
                }
                .subscribe({
                    favouriteLiveData.postValue(Resource.success(null))
                    joinEvent.postValue(Pair<Int, String>(it.id, it.name))
                }, {
                    favouriteLiveData.postValue(Resource.error("Error", null))
                })
        }
    }

    /**
     * The id is stored in appState before navigation starts.
     */
    fun joinOrganization(activity: Activity, organizationId: Int) {
        appState.setSelectedOrganizationId(organizationId)
        navigator.navigateToSplashScreen(activity, true)
    }

    /**
     * Requests tournaments only when an organization is set and no list is held or the held list
     * is empty. A failure posts an error with the fixed message Error and no data, so the next
     * call tries again.
     */
    fun loadTournaments() {
        val data = tournamentsLiveData.value?.data
        if (data == null || data.isEmpty()) {
            organizationLiveData.value?.let {
                norrinorAPI.getOrganizationTournaments(it.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { tournamentsLiveData.value = Resource.loading() }
                    .subscribe({
                        tournamentsLiveData.postValue(Resource.success(it))
                    }, {
                        tournamentsLiveData.postValue(Resource.error("Error", null))
                    })
            }
        }
    }
}
