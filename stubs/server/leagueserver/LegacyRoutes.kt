package leagueserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The tournament endpoints. Legacy ones (answers wrapped under one key, read with org.json): tournaments, standings
 * and stat tables, adverts and ad clicks. ProManagerAPI ones: a team in a tournament, its players and media, a
 * player's figures, careers. */
fun LeagueServer.legacyRoutes() {
    get("tournament/{id}") { call ->
        val t = findOr404("tournaments", call.int("id"))
        val user = call.user?.int("id")
        val following = table("follows").any { it.int("user_id") == user && it.str("type") == "tournament" && it.int("entity_id") == t.int("id") }
        mapOf("tournament" to legacyTournament(t, following))
    }
    // :entity is "tournament" or "round" (a group); :type "teamtable" gives the standings, any other type the
    // players' figures (query id: the one figure to rank by)
    get("tournament/{type}/{entity}/{id}") { call ->
        val id = call.int("id")
        val byRound = call.required("entity") == "round"
        val t = if (byRound) table("tournaments").firstOrNull { t -> t.getAsJsonArray("groups").any { it.asJsonObject.int("id") == id } }
                ?: throw ApiError(404, "not_found", "No round $id") else findOr404("tournaments", id)
        val group = if (byRound) t.getAsJsonArray("groups").map { it.asJsonObject }.first { it.int("id") == id } else null
        val inScope = { row: JsonObject -> row.int("tournament_id") == t.int("id") && (group == null || row.int("group_id") == id) }
        val round = JsonObject().apply {
            addProperty("title", group?.str("title") ?: t.str("title"))
            addProperty("tournament_title", t.str("title"))
            addProperty("weburl", t.str("weburl"))
            listOf("can_tie", "field_factor", "team_is_player").forEach { addProperty(it, t.bool(it)) }
            addProperty("single_round", t.getAsJsonArray("groups").size() <= 1)
            t.get("legend")?.let { add("legend", it) }
        }
        if (call.required("type") == "teamtable") round.add("teamtable", standings(table("tournament_teams").filter(inScope).map { it.int("team_id") },
                table("matches").filter { inScope(it) && it.int("match_status") == 2 }))
        else {
            val stats = table("stats").filter { call.param("id") == null || it.int("id") == call.int("id") }
            round.add("names", gson.toJsonTree(stats.map { mapOf("id" to it.int("id").toString(), "initial" to it.str("initial"), "title" to it.str("title")) }))
            val rows = table("player_stats").filter(inScope).groupBy { it.int("player_id") }.map { (pid, list) ->
                pid to stats.map { s -> list.filter { it.int("stat_id") == s.int("id") }.sumOf { it.int("value") } }
            }.filter { (_, values) -> values.any { it > 0 } }.sortedByDescending { it.second.first() }
            round.add("Table", gson.toJsonTree(rows.map { (pid, values) ->
                val p = findOr404("players", pid)
                mapOf("player" to mapOf("id" to pid, "name" to p.str("name"), "photourl" to p.str("photourl")),
                        "team" to legacyTeam(findOr404("teams", p.int("team_id"))), "values" to values.map { mapOf("value" to it) })
            }))
        }
        mapOf("round" to round)
    }
    // the advert shown least so far (each answer counts one view)
    get("adv") { _ ->
        val ad = table("ads").minByOrNull { it.int("views") } ?: return@get JsonObject()
        ad.addProperty("views", ad.int("views") + 1)
        mapOf("ADV" to ad)
    }
    fun media(filter: (JsonObject) -> Boolean, page: Int) = table("medias").filter(filter).drop(page * 10).take(10)
            .map { mapOf("type" to it.str("type"), "url" to it.str("url"), "title" to it.str("title"), "preview" to it.str("preview")) }
    get("teams/{teamId}/media") { call -> media({ it.int("team_id") == call.int("teamId") }, call.int("page")) }
    get("tournaments/{tid}/teams/{teamId}/media") { call ->
        media({ it.int("team_id") == call.int("teamId") && it.int("tournament_id") == call.int("tid") }, call.int("page"))
    }
    get("tournaments/{tid}/players/{playerId}/media") { call ->
        media({ it.int("player_id") == call.int("playerId") && it.int("tournament_id") == call.int("tid") }, call.int("page"))
    }
    get("teams/{teamId}/players") { call -> table("players").filter { it.int("team_id") == call.int("teamId") } }
    get("tournaments/{tid}/teams/{teamId}/players") { call ->
        teamInTournament(call.int("tid"), call.int("teamId"))
        table("players").filter { it.int("team_id") == call.int("teamId") }
    }
    get("tournaments/{tid}/teams/{teamId}") { call -> apiTeam(teamInTournament(call.int("tid"), call.int("teamId"))) }
    get("tournaments/{tid}/players/{playerId}") { call ->
        val p = findOr404("players", call.int("playerId"))
        p.deepCopy().apply {
            add("team", gson.toJsonTree(apiTeam(findOr404("teams", p.int("team_id")))))
            add("stats", gson.toJsonTree(playerStats(p.int("id"), call.int("tid"))))
        }
    }
    get("players/{playerId}/career") { call -> playerCareer(findOr404("players", call.int("playerId"))) }
    get("users/{userId}/career") { call ->
        playerCareer(table("players").firstOrNull { it.int("user_id") == call.int("userId") } ?: throw ApiError(404, "not_found", "Not a player"))
    }
    get("teams/{teamId}/career") { call ->
        val team = findOr404("teams", call.int("teamId"))
        mapOf("team" to apiTeam(team), "tournaments" to table("tournament_teams").filter { it.int("team_id") == team.int("id") }.map { tt ->
            val t = findOr404("tournaments", tt.int("tournament_id"))
            val row = standings(listOf(team.int("id")), table("matches").filter { it.int("tournament_id") == t.int("id") && it.int("match_status") == 2 })[0].asJsonObject
            mapOf("tournament" to apiTournament(t), "team" to apiTeam(team),
                    "stats" to listOf("Points" to "pt", "Played" to "m", "Won" to "w", "Goals" to "gf").map { (name, key) -> mapOf("name" to name, "value" to row.int(key)) })
        })
    }
    post("adv/click") { call ->
        val ad = findOr404("ads", call.int("id"))
        ad.addProperty("clicks", ad.int("clicks") + 1)
        mapOf("clicks" to ad.int("clicks"))
    }
}

private fun LeagueServer.teamInTournament(tid: Int, teamId: Int): JsonObject {
    if (table("tournament_teams").none { it.int("tournament_id") == tid && it.int("team_id") == teamId }) throw ApiError(404, "not_found", "Team $teamId is not in tournament $tid")
    return findOr404("teams", teamId)
}

private fun apiTeam(team: JsonObject) = mapOf("id" to team.int("id"), "name" to team.str("name"), "logo" to team.str("badgeimg"), "badgeimg" to team.str("badgeimg"))

private fun apiTournament(t: JsonObject) = mapOf("id" to t.int("id"), "title" to t.str("title"), "image" to t.str("badge"))

/** The player's figures, summed, in tournament [tid] (all tournaments when 0). */
private fun LeagueServer.playerStats(playerId: Int, tid: Int) = table("stats").map { s ->
    mapOf("name" to s.str("title"), "value" to table("player_stats").filter {
        it.int("player_id") == playerId && it.int("stat_id") == s.int("id") && (tid == 0 || it.int("tournament_id") == tid)
    }.sumOf { it.int("value") })
}

private fun LeagueServer.playerCareer(p: JsonObject) = mapOf(
        "player" to p,
        "tournaments" to table("player_stats").filter { it.int("player_id") == p.int("id") }.map { it.int("tournament_id") }.distinct().map { tid ->
            mapOf("tournament" to apiTournament(findOr404("tournaments", tid)), "team" to apiTeam(findOr404("teams", p.int("team_id"))), "stats" to playerStats(p.int("id"), tid))
        },
        "memberships" to table("player_memberships").filter { it.int("player_id") == p.int("id") }.map {
            mapOf("status" to it.int("status"), "date" to it.str("date"), "season" to find("seasons", it.int("season_id")))
        })

fun LeagueServer.legacyTeam(team: JsonObject) = mapOf("id" to team.int("id"), "name" to team.str("name"), "badgeimg" to team.str("badgeimg"))

fun LeagueServer.legacyTournament(t: JsonObject, following: Boolean) = JsonObject().apply {
    addProperty("tid", t.int("id"))
    listOf("title", "badge", "locality", "sport", "weburl").forEach { addProperty(it, t.str(it)) }
    addProperty("ifollow", following)
    addProperty("enjorersCount", table("follows").count { it.str("type") == "tournament" && it.int("entity_id") == t.int("id") })
    addProperty("single_round", t.getAsJsonArray("groups").size() <= 1)
    listOf("league", "groups", "config").forEach { key -> t.get(key)?.let { add(key, it) } }
}

/** The standings of [teams] from the played [matches]: 3 points a win, 1 a draw; totals, home (H) and away (A). */
private fun LeagueServer.standings(teams: List<Int>, matches: List<JsonObject>): JsonArray {
    val rows = teams.map { teamId ->
        val row = JsonObject()
        row.add("team", gson.toJsonTree(legacyTeam(findOr404("teams", teamId))))
        var total = IntArray(7)
        for ((suffix, side) in listOf("H" to "a", "A" to "b")) {
            val other = if (side == "a") "b" else "a"
            val played = matches.filter { it.int("team_$side") == teamId }
            val w = played.count { it.int("score_$side") > it.int("score_$other") }
            val t = played.count { it.int("score_$side") == it.int("score_$other") }
            val f = intArrayOf(3 * w + t, played.size, w, t, played.size - w - t, played.sumOf { it.int("score_$side") }, played.sumOf { it.int("score_$other") })
            listOf("pt", "m", "w", "t", "d", "gf", "gs").forEachIndexed { i, key -> row.addProperty(key + suffix, f[i]) }
            row.addProperty("diff_$suffix", f[5] - f[6])
            total = IntArray(7) { i -> total[i] + f[i] }
        }
        listOf("pt", "m", "w", "t", "d", "gf", "gs").forEachIndexed { i, key -> row.addProperty(key, total[i]) }
        row.addProperty("diff_tot", total[5] - total[6])
        row
    }.sortedWith(compareByDescending<JsonObject> { it.int("pt") }.thenByDescending { it.int("diff_tot") }.thenByDescending { it.int("gf") })
    return JsonArray().apply { rows.forEach { add(it) } }
}
