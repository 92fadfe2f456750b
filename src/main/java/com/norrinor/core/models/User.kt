package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user. What the user may do depends on the role in the selected organization, which
 * comes with the organization info.
 */
data class User(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("surname") val surname: String,
        @SerializedName("email") val email: String,
        @SerializedName("photo") val photo: String,
        @SerializedName("role") var role: Role? = null
) {
    enum class UserPermissions { MANAGE_TEAM, NEXT_MATCHES, REACTIONS, CREATE_TEAM }

    fun hasPermission(permission: UserPermissions) = role?.permissions?.contains(permission) == true
}

/**
 * A user's role in one organization and what it allows.
 */
data class Role(
        @SerializedName("name") val name: String,
        @SerializedName("permissions") val permissions: List<User.UserPermissions>
)
