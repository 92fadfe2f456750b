package leagueserver

import com.google.gson.JsonObject

/** The home screen: an organization, the signed-in user's info in it (role, committee, career), its pages and committees. */
fun LeagueServer.homeRoutes() {
    fun membership(userId: Int, orgId: Int) = table("memberships").firstOrNull { it.int("user_id") == userId && it.int("organization_id") == orgId }

    get("organizations/{id}") { call -> findOr404("organizations", call.int("id")) }
    get("organizations/{id}/info") { call ->
        val userId = call.requireUser().int("id")
        val org = findOr404("organizations", call.int("id"))
        val member = membership(userId, org.int("id"))
        val player = table("players").firstOrNull { it.int("user_id") == userId }
        mapOf("user_id" to userId, "show_news" to (org.get("show_news")?.asBoolean ?: true),
                "career_count" to table("player_stats").filter { it.int("player_id") == player?.int("id") }.map { it.int("tournament_id") }.distinct().size,
                "role" to member?.get("role"), "committee_id" to member?.get("committee_id"))
    }
    get("organizations/{id}/pages") { call ->
        table("pages").filter { it.int("organization_id") == call.int("id") }.map { mapOf("id" to it.int("id"), "title" to it.str("title")) }
    }
    get("organizations/{id}/committees") { call ->
        table("committees").filter { it.int("organization_id") == call.int("id") }.map { mapOf("id" to it.int("id"), "title" to it.str("title")) }
    }
    post("organizations/{id}/committee") { call ->
        val userId = call.requireUser().int("id")
        val orgId = findOr404("organizations", call.int("id")).int("id")
        val committee = table("committees").firstOrNull { it.int("id") == call.int("committee_id") && it.int("organization_id") == orgId }
                ?: throw ApiError(404, "not_found", "No such committee in this organization")
        val member = membership(userId, orgId) ?: JsonObject().apply {
            addProperty("user_id", userId); addProperty("organization_id", orgId); table("memberships").add(this)
        }
        member.addProperty("committee_id", committee.int("id"))
        null
    }
}
