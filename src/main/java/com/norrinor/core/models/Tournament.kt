package com.norrinor.core.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A tournament as the league server lists it.
 */
data class Tournament(
        @Expose
        @SerializedName("name")
        val name: String = "",
        @Expose
        @SerializedName("logo")
        val logo: String? = null
)
