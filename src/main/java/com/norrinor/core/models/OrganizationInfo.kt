/*
 * Gson maps the server's snake_case keys onto these fields, and role and committeeId may be
 * absent, which leaves them null.
 */
package com.norrinor.core.models

import com.google.gson.annotations.SerializedName

/**
 * What the signed-in user has in the selected organization.
 */
class OrganizationInfo(
        @SerializedName("user_id") val userId: Int,
        @SerializedName("show_news") val showNews: Boolean,
        @SerializedName("career_count") val careerCount: Int,
        @SerializedName("role") val role: Role?,
        @SerializedName("committee_id") val committeeId: Int?
) {
    /**
     * False when the answer had no committee_id.
     */
    fun hasCommittee() = committeeId != null
}
