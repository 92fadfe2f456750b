package com.norrinor.network.resultModels

import com.google.gson.annotations.SerializedName

/**
 * updateType: 1 update available, 2 critical update, -1 dropped version, 0 up to date.
 */
class VersionCheckResponse(
        @SerializedName("update_type") val updateType: Int,
        @SerializedName("message") val message: String?
)
