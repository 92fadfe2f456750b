/*
 * Holds the single url field of a server answer, such as getSite's.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

data class Url(
        @SerializedName("url") val url: String
)
