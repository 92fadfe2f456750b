package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * A photo album: of a tournament or a team, or a post of the stream.
 */
class Gallery(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("cover") val cover: String?,
        @SerializedName("photos_count") val photosCount: Int,
        @SerializedName("photos") var photos: List<Photo>?,
        @SerializedName("reaction_info") val reactionInfo: ReactionInfo
)
