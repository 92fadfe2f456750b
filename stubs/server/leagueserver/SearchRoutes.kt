package leagueserver

import com.google.gson.JsonObject

/** Search in an organization (tournaments, players, teams, a page at a time), following tournaments and teams, and
 * the organization's tournament list (suggested or followed, a page at a time). */
fun LeagueServer.searchRoutes() {
    val pageSize = 20
    fun <T> List<T>.page(call: Call) = drop((call.param("page")?.toInt() ?: 0) * pageSize).take(pageSize)
    fun follows(userId: Int?, type: String, id: Int) = userId != null &&
            table("follows").any { it.int("user_id") == userId && it.str("type") == type && it.int("entity_id") == id }
    fun matches(row: JsonObject, field: String, call: Call) = row.str(field).orEmpty().contains(call.required("q").trim(), ignoreCase = true)
    fun orgTeams(orgId: Int) = table("teams").filter { it.int("organization_id") == orgId }

    get("organizations/{id}/search/tournaments") { call ->
        val orgId = findOr404("organizations", call.int("id")).int("id")
        table("tournaments").filter { it.int("organization_id") == orgId && matches(it, "title", call) }.page(call)
                .map { mapOf("tid" to it.int("id"), "title" to it.str("title"), "badge" to it.str("badge"), "locality" to it.str("locality")) }
    }
    get("organizations/{id}/search/players") { call ->
        val teams = orgTeams(findOr404("organizations", call.int("id")).int("id")).associateBy { it.int("id") }
        table("players").filter { it.int("team_id") in teams && matches(it, "name", call) }.page(call)
                .map { mapOf("id" to it.int("id"), "name" to it.str("name"), "photourl" to it.str("photourl"), "team_name" to teams[it.int("team_id")]?.str("name")) }
    }
    get("organizations/{id}/search/teams") { call ->
        orgTeams(findOr404("organizations", call.int("id")).int("id")).filter { matches(it, "name", call) }.page(call)
                .map { mapOf("id" to it.int("id"), "name" to it.str("name"), "badgeimg" to it.str("badgeimg")) }
    }

    // :type is "tournament" or "team" (any case)
    fun followed(call: Call): Triple<Int, String, Int> {
        val userId = call.requireUser().int("id")
        val type = call.required("type").lowercase()
        val table = when (type) { "tournament" -> "tournaments"; "team" -> "teams"; else -> throw ApiError(400, "bad_type", "Cannot follow a $type") }
        return Triple(userId, type, findOr404(table, call.int("id")).int("id"))
    }
    post("follow/{type}/{id}") { call ->
        val (userId, type, id) = followed(call)
        if (!follows(userId, type, id)) table("follows").add(JsonObject().apply {
            addProperty("user_id", userId); addProperty("type", type); addProperty("entity_id", id)
        })
        mapOf("success" to true)
    }

    // type FOLLOWED: the tournaments the user follows; SUGGESTED or none: all of them, each saying whether it is followed
    get("tournaments/list") { call ->
        val orgId = findOr404("organizations", call.int("organization_id")).int("id")
        val followedOnly = call.param("type")?.uppercase() == "FOLLOWED"
        val userId = if (followedOnly) call.requireUser().int("id") else call.user?.int("id")
        table("tournaments").filter { it.int("organization_id") == orgId && (!followedOnly || follows(userId, "tournament", it.int("id"))) }
                .page(call).map { t ->
                    mapOf("id" to t.int("id"), "title" to t.str("title"), "image" to t.str("badge"),
                            "is_followed" to follows(userId, "tournament", t.int("id")), "subtitle" to t.str("locality"),
                            "season" to find("seasons", t.int("season_id")))
                }
    }
}
