/*
 * An id and title pair, declared open so that other classes can extend it.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

open class IdTitle(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String
)
