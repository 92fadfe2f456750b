package com.norrinor.core.models

import com.google.gson.annotations.SerializedName
import com.norrinor.network.resultModels.NameValue

/**
 * A player or staff member of a team; stats holds the player's figures where the answer gives them.
 */
open class Player(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("name") val name: String? = null,
        @SerializedName("photourl") val photoUrl: String? = null,
        @SerializedName("role") val role: String? = null,
        @SerializedName("jersey_number") val jerseyNumber: String? = null,
        @SerializedName("staff") val isStaff: Boolean = false,
        @SerializedName("team") val team: Team? = null,
        @SerializedName("stats") val stats: List<NameValue>? = null
)
