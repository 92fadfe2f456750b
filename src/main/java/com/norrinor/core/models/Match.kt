package com.norrinor.core.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norrinor.core.R

/**
 * A match as the stream shows it. [status]: 1 not started, 2 live, 3 ended; 6, 7 and 8 carry a [statusNote].
 */
class Match(
        @SerializedName("id") val id: Int,
        @SerializedName("date") val date: String,
        @SerializedName("time") val time: String?,
        @SerializedName("field") val field: String?,
        @SerializedName("status") val status: Int,
        @SerializedName("status_note") val statusNote: String?,
        @SerializedName("tournament") val tournament: Tournament,
        @SerializedName("home_team") val homeTeam: Team,
        @SerializedName("away_team") val awayTeam: Team,
        @SerializedName("home_score") val homeScore: Int,
        @SerializedName("away_score") val awayScore: Int,
        @SerializedName("reaction_info") val reactionInfo: ReactionInfo
) {
    /** When and where it is played, e.g. "15:00 · Stadio Adriatico". */
    fun getInfo(context: Context): CharSequence = context.getString(R.string.match_info, time.orEmpty(), field.orEmpty())
}
