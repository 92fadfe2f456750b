package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope: its data under "data", and what the signed-in user may do with it.
 */
data class EnjResponse<T>(
        @SerializedName("data") val data: T,
        @SerializedName("permissions") val permissions: List<EnjPermissions>? = null
)
