package leagueserver

import com.google.gson.JsonObject

/**
 * Admin and user parts: an organization's teams for a user allowed to manage them, the user's player profile
 * (read and save), the user's settings (legacy answer {"settings": {id: {type, title, value}}}, read and save).
 */
fun LeagueServer.adminRoutes() {
    fun permissions(userId: Int, orgId: Int) = table("memberships")
            .firstOrNull { it.int("user_id") == userId && it.int("organization_id") == orgId }
            ?.getAsJsonObject("role")?.getAsJsonArray("permissions")?.map { it.asString }.orEmpty()
    /** The signed-in user, who must be the user of the path. */
    fun self(call: Call): JsonObject {
        val user = call.requireUser()
        if (user.int("id") != call.int("userId")) throw ApiError(403, "forbidden", "Not your profile")
        return user
    }
    fun profile(user: JsonObject) = table("players").firstOrNull { it.int("user_id") == user.int("id") }
    fun settings(userId: Int) = JsonObject().apply {
        table("settings").forEach { s ->
            val saved = table("user_settings").firstOrNull { it.int("user_id") == userId && it.str("id") == s.str("id") }
            add(s.str("id"), s.deepCopy().apply { remove("id"); saved?.let { add("value", it.get("value")) } })
        }
    }

    get("organizations/{orgId}/admin/teams") { call ->
        val userId = call.requireUser().int("id")
        val orgId = findOr404("organizations", call.int("orgId")).int("id")
        if ("MANAGE_TEAM" !in permissions(userId, orgId)) throw ApiError(403, "forbidden", "You can't manage this organization's teams")
        table("teams").filter { it.int("organization_id") == orgId }.sortedBy { it.str("name") }
                .map { mapOf("id" to it.int("id"), "name" to it.str("name"), "logo" to it.str("badgeimg"), "badgeimg" to it.str("badgeimg")) }
    }
    // a user without a player row gets an empty profile with the user's name; saving it makes the row
    get("users/{userId}/player") { call ->
        val user = self(call)
        profile(user) ?: mapOf("id" to 0, "name" to "${user.str("name")} ${user.str("surname")}", "role" to null, "jersey_number" to null)
    }
    put("users/{userId}/player") { call ->
        val user = self(call)
        val name = call.required("name").trim()
        if (name.isEmpty()) throw ApiError(422, "invalid_name", "The name is required")
        val player = profile(user) ?: JsonObject().apply {
            addProperty("id", newId()); addProperty("user_id", user.int("id")); addProperty("staff", false)
            table("players").add(this)
        }
        player.addProperty("name", name)
        player.addProperty("role", call.param("role").orEmpty())
        player.addProperty("jersey_number", call.param("jersey_number").orEmpty())
        player
    }
    get("settings") { call -> mapOf("settings" to settings(call.requireUser().int("id"))) }
    post("settings") { call ->
        val userId = call.requireUser().int("id")
        val id = call.required("id")
        val setting = table("settings").firstOrNull { it.str("id") == id } ?: throw ApiError(404, "not_found", "No setting $id")
        val raw = call.required("value")
        val value = if (setting.str("type") == "switch") gson.toJsonTree(raw.toBooleanStrictOrNull() ?: throw ApiError(422, "invalid_value", "true or false")) else gson.toJsonTree(raw)
        table("user_settings").removeIf { it.int("user_id") == userId && it.str("id") == id }
        table("user_settings").add(JsonObject().apply { addProperty("user_id", userId); addProperty("id", id); add("value", value) })
        mapOf("settings" to settings(userId))
    }
}
