package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to an action that returns no data.
 */
data class SuccessResult(
        @SerializedName("success") val success: Boolean = false
)
