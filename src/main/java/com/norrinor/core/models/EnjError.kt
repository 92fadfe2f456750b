/*
 * Gson-mapped code and message pair; both default to empty strings, so a no-argument instance
 * exists.
 */
package com.norrinor.core.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EnjError(
        @Expose
        @SerializedName("code")
        val code: String = "",
        @Expose
        @SerializedName("message")
        val message: String = "") {
}
