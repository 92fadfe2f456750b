package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * A tournament as lists show it; isFollowed is null when the server does not say.
 */
data class Tournament(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("image") val image: String? = null,
        @SerializedName("is_followed") val isFollowed: Boolean? = null,
        @SerializedName("subtitle") val subtitle: String? = null,
        @SerializedName("nation_code") val nationCode: String? = null,
        @SerializedName("country") val country: String? = null,
        @SerializedName("season") val season: Season? = null
)
