/*
 * Gson maps each constant to its lowercase SerializedName, e.g. "adv" to ADV; toString returns the
 * lowercase constant name, which matches those values.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

enum class PostType {
    @SerializedName("suggestion")
    SUGGESTION,
    @SerializedName("news")
    NEWS,
    @SerializedName("match")
    MATCH,
    @SerializedName("album")
    ALBUM,
    @SerializedName("video")
    VIDEO,
    @SerializedName("adv")
    ADV;

    override fun toString(): String {
        return super.toString().toLowerCase()
    }
}
