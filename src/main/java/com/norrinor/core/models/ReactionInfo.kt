package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's reaction on a post (null: none) and the post's count per reaction id.
 */
class ReactionInfo(
        @SerializedName("reaction_id") var reactionId: String? = null,
        @SerializedName("reaction_counts") var reactionCounts: Map<String, Int>? = null
) {
    val isReacted: Boolean
        get() = reactionId != null
}
