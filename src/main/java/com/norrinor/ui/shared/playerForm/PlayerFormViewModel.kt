/*
 * Sends getPlayerProfile and savePlayerProfile through proManagerAPI on the io scheduler and posts
 * each outcome as a Resource on the main thread.
 */
package com.norrinor.ui.shared.playerForm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.models.Player
import com.norrinor.core.network.Resource
import com.norrinor.network.ProManagerAPI
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A user's player profile: loaded into [profile], saved through [saveState] (whose success also replaces
 * [profile]'s data with the saved profile).
 */
class PlayerFormViewModel : ViewModel() {

    @Inject
    lateinit var proManagerAPI: ProManagerAPI
    val profile = MutableLiveData<Resource<Player>>()
    val saveState = MutableLiveData<Resource<Player>>()

    fun loadProfile(userId: Int) {
        proManagerAPI.getPlayerProfile(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // doOnSubscribe sits after observeOn, so it runs on the calling thread as the
                // request starts; setValue requires that to be the main thread.
                profile.setValue(Resource.loading())
            }.subscribe({
                profile.setValue(Resource.success(it))
            }, {
                // The error text is the exception's toString.
                profile.setValue(Resource.error(it.toString()))
            })
    }

    fun saveProfile(userId: Int, name: String, role: String, jerseyNumber: String) {
        proManagerAPI.savePlayerProfile(userId, name, role, jerseyNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                saveState.setValue(Resource.loading())
            }.subscribe({
                // profile is set before saveState, so profile observers see the saved player
                // first.
                profile.setValue(Resource.success(it))
                saveState.setValue(Resource.success(it))
            }, {
                saveState.setValue(Resource.error(it.toString()))
            })
    }
}
