package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * A news post, or an organization page shown the same way. [content] is HTML.
 */
class News(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String?,
        @SerializedName("description") val description: String,
        @SerializedName("image") val image: String,
        @SerializedName("date") val date: String,
        @SerializedName("content") val content: String,
        @SerializedName("share_link") val shareLink: String?,
        @SerializedName("reaction_info") val reactionInfo: ReactionInfo
)
