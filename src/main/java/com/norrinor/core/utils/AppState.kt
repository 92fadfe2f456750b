/*
 * Holds session data in memory: user, teams, organizations and id titles. The login token and the
 * selected organization id are persisted with Hawk. clear resets only part of the in-memory state,
 * while logout also deletes both stored keys.
 */
package com.norrinor.core.utils

import com.norrinor.core.CommonConfig
import com.norrinor.core.models.IdTitle
import com.norrinor.core.models.Organization
import com.norrinor.core.models.OrganizationInfo
import com.norrinor.core.models.Team
import com.norrinor.core.models.User
import com.orhanobut.hawk.Hawk

class AppState(
    val analyticsHelper: FirebaseAnalyticsHelper,
    private val commonConfig: CommonConfig
) {

    var user: User? = null
        private set
    var teams: List<Team> = emptyList()
    var organizationInfo: OrganizationInfo? = null
    var organizations = mutableListOf<Organization>()
    var idTitles: List<IdTitle> = emptyList()

    /**
     * teams and idTitles are left as they are.
     */
    fun clear() {
        updateUser(null)
        organizationInfo = null
        organizations.clear()
    }

    fun logout() {
        clear()
        Hawk.delete("token")
        Hawk.delete("selected_org_id")
    }

    fun selectedOrganization() = organizations.firstOrNull { it.id == selectedOrganizationId() }

    /**
     * Resolution order: a positive configured id, then a stored id that matches a loaded
     * organization, then the first organization's id, which is also saved, and finally 0.
     */
    fun selectedOrganizationId(): Int {

        // A configured id wins even when no loaded organization has that id.
        if (commonConfig.organizationId > 0) return commonConfig.organizationId

        // A missing key reads as -1, which matches no loaded organization unless one has id -1.
        Hawk.get<Int>("selected_org_id", -1)?.let {
            if (organizations.any { org -> org.id == it }) return@selectedOrganizationId it
        }
        // No valid stored selection: fall back to the first organization and remember it
        if (organizations.isNotEmpty()) {
            return organizations.first().id.also { Hawk.put("selected_org_id", it) }
        }
        return 0
    }

    fun token(): String = Hawk.get("token")

    fun setSelectedOrganizationId(organizationId: Int) {
        Hawk.put("selected_org_id", organizationId)
    }

    fun isLoggedIn() = Hawk.contains("token")

    fun saveToken(token: String) {
        Hawk.put("token", token)
    }

    /**
     * Analytics is only told about non-null users, so passing null clears the local user without
     * notifying it.
     */
    fun updateUser(newUser: User?) {
        newUser?.let {
            analyticsHelper.setUser(it)
        }
        user = newUser
    }

    /**
     * False without a stored token, even if the user object grants the permission. A null user
     * also gives false.
     */
    fun hasPermission(permission: User.UserPermissions) = isLoggedIn() && user?.hasPermission(permission) ?: false
}
