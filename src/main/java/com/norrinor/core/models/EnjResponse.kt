package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope for a list or object under "data".
 */
data class EnjResponse<T>(
        @SerializedName("data") val data: T
)
