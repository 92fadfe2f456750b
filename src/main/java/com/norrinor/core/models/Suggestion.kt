/*
 * Gson reads a suggestion's type by its SerializedName strings, and a string matching no constant
 * gives null.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

class Suggestion(@SerializedName("type") val type: SuggestionTypes?)

enum class SuggestionTypes {
    @SerializedName("follow_tournament")
    FOLLOW_TOURNAMENT,
    @SerializedName("complete_player_profile")
    COMPLETE_PLAYER_PROFILE
}
