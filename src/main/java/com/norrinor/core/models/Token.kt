package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The session token a sign-in or a registration gives.
 */
data class Token(
        @SerializedName("token") val token: String
)
