/*
 * A gallery photo as the server returns it, where preview may be null.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

class Photo(
        @SerializedName("id") val id: Int,
        @SerializedName("url") val url: String,
        @SerializedName("preview") val preview: String?
)
