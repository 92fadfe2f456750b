package leagueserver

import com.google.gson.JsonObject

/** Organizations: the signed-in user's favourites, the search by name, and each organization's tournaments. */
fun LeagueServer.organizationRoutes() {
    fun followed(userId: Int, orgId: Int) = table("favourites").any { it.int("user_id") == userId && it.int("organization_id") == orgId }
    fun withFollowed(org: JsonObject, userId: Int) = org.deepCopy().apply { addProperty("followed", followed(userId, org.int("id"))) }

    get("favourites/organizations") { call ->
        val userId = call.requireUser().int("id")
        table("organizations").filter { followed(userId, it.int("id")) }.map { withFollowed(it, userId) }
    }
    get("organizations") { call ->
        val userId = call.requireUser().int("id")
        val name = call.required("name").trim()
        table("organizations").filter { it.str("name").orEmpty().contains(name, ignoreCase = true) }.map { withFollowed(it, userId) }
    }
    post("favourites/organizations/{id}") { call ->
        val userId = call.requireUser().int("id")
        val orgId = findOr404("organizations", call.int("id")).int("id")
        if (!followed(userId, orgId)) table("favourites").add(JsonObject().apply { addProperty("user_id", userId); addProperty("organization_id", orgId) })
        null
    }
    delete("favourites/organizations/{id}") { call ->
        val userId = call.requireUser().int("id")
        val orgId = call.int("id")
        if (!table("favourites").removeIf { it.int("user_id") == userId && it.int("organization_id") == orgId }) throw ApiError(404, "not_found", "Not a favourite")
        null
    }
    get("organizations/{id}/tournaments") { call ->
        val orgId = findOr404("organizations", call.int("id")).int("id")
        table("tournaments").filter { it.int("organization_id") == orgId }.map { mapOf("id" to it.int("id"), "title" to it.str("title"), "image" to it.str("badge")) }
    }
}
