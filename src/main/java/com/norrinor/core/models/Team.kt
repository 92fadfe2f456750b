/*
 * A team as Gson reads it, where name and logo may be null and badgeImg may be absent.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

data class Team(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("logo") val logo: String?,
        @SerializedName("badgeimg") val badgeImg: String? = null
)
