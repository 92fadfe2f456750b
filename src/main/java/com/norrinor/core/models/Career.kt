/*
 * Career models read from JSON: a player's or team's career as a list of CareerEntry, one per
 * tournament. Every field is nullable, so any of them can be absent in the answer.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName
import com.norrinor.network.resultModels.Membership
import com.norrinor.network.resultModels.NameValue

/** One tournament of a career: the team played for and the figures. */
class CareerEntry(
        @SerializedName("tournament") val tournament: Tournament?,
        @SerializedName("team") val team: Team?,
        @SerializedName("stats") val stats: List<NameValue>?
)

/**
 * A player's career also lists memberships, which a team's career does not have.
 */
class PlayerCareer(
        @SerializedName("player") val player: Player?,
        @SerializedName("tournaments") val tournaments: List<CareerEntry>?,
        @SerializedName("memberships") val memberships: List<Membership>?
)

class TeamCareer(
        @SerializedName("team") val team: Team?,
        @SerializedName("tournaments") val tournaments: List<CareerEntry>?
)
