/*
 * Backs the admin team list. loadTeams fetches the teams of the selected organization and posts
 * the loading, success and error states to teamsLiveData. canCreateTeam checks the current user's
 * CREATE_TEAM permission. teamSelectedEvent carries the tapped view holder together with its team
 * as a single-use event. Both lateinit fields must be injected from outside before any method is
 * called.
 */
package com.norrinor.ui.admin.team.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.models.Team
import com.norrinor.core.models.User
import com.norrinor.core.network.Resource
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.livedata.SingleLiveEvent
import com.norrinor.network.ProManagerAPI
import javax.inject.Inject
import kotlin.Pair
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AdminTeamListViewModel : ViewModel() {

    @Inject
    lateinit var proManagerAPI: ProManagerAPI
    @Inject
    lateinit var appState: AppState
    val teamsLiveData = MutableLiveData<Resource<List<Team>>>()
    val teamSelectedEvent = SingleLiveEvent<Pair<AdminTeamsListAdapter.AdminTeamListViewHolder, Team>>()

    fun canCreateTeam(): Boolean {
        // With no user, the elvis return gives false.
        return appState.user?.hasPermission(User.UserPermissions.CREATE_TEAM) ?: return false
    }

    /**
     * Loads teams for appState.selectedOrganizationId(). On failure the error carries the throwable's
     * localized message, which may be null, and no data.
     */
    fun loadTeams() {
        proManagerAPI.getAdminTeamList(appState.selectedOrganizationId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // doOnSubscribe sits downstream of subscribeOn, so this setValue runs on the
                // thread that calls loadTeams. That thread must therefore be the main thread.
                teamsLiveData.setValue(Resource.loading())
            }.subscribe({
                teamsLiveData.setValue(Resource.success(it))
            }, {
                teamsLiveData.setValue(Resource.error(it.localizedMessage, null))
            })
    }
}
