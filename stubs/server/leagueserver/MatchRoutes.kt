package leagueserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Matches (legacy answers, wrapped under one key, read with org.json): one match with its teams, sets and extra
 * note; the matches the signed-in user reports on; a match's report (both teams with their players' figures, the
 * last one sent or else a blank one) and the report's submission, stored.
 */
fun LeagueServer.matchRoutes() {
    get("match/{id}") { call -> mapOf("match" to legacyMatch(matchRow(call.int("id")))) }
    get("report/matches") { call -> mapOf("matches" to reportableMatches(call.requireUser()).map { legacyMatch(it) }) }
    get("match/{id}/report") { call -> mapOf("report" to report(reportableMatch(call))) }
    post("match/{id}/report") { call ->
        val match = reportableMatch(call)
        val teams = listOf("teamA" to "team_a", "teamB" to "team_b").associate { (key, column) ->
            val team = try {
                JsonParser.parseString(call.required(key)).asJsonObject
            } catch (e: RuntimeException) {
                throw ApiError(400, "invalid_$key", "$key is not a team")
            }
            if (team.int("id") != match.int(column)) throw ApiError(400, "invalid_$key", "$key is not this match's team")
            key to team
        }
        val reports = table("match_reports")
        reports.removeIf { it.int("match_id") == match.int("id") }
        reports.add(JsonObject().apply {
            addProperty("match_id", match.int("id"))
            addProperty("user_id", call.requireUser().int("id"))
            teams.forEach { (key, team) -> add(key, team) }
        })
        mapOf("report" to report(match))
    }
}

/** The match [id]: a league match, or else a match of the stream, in the league's columns. */
private fun LeagueServer.matchRow(id: Int): JsonObject {
    find("matches", id)?.let { return it }
    val m = find("stream_matches", id) ?: throw ApiError(404, "not_found", "No match $id")
    return JsonObject().apply {
        addProperty("id", id)
        addProperty("tournament_id", m.int("tournament_id"))
        addProperty("team_a", m.int("home_team_id"))
        addProperty("team_b", m.int("away_team_id"))
        addProperty("score_a", m.int("home_score"))
        addProperty("score_b", m.int("away_score"))
        addProperty("match_status", m.int("status"))
        addProperty("match_status_text", m.str("status_note") ?: when (m.int("status")) {
            1 -> "Scheduled"
            2 -> "Live"
            3 -> "Ended"
            else -> ""
        })
        listOf("date", "time", "field").forEach { addProperty(it, m.str(it)) }
    }
}

private fun LeagueServer.legacyMatch(m: JsonObject) = JsonObject().apply {
    val t = findOr404("tournaments", m.int("tournament_id"))
    addProperty("mid", m.int("id"))
    addProperty("tournamentid", t.int("id"))
    addProperty("tournament_title", t.str("title"))
    addProperty("sport", t.str("sport"))
    addProperty("match_status", m.int("match_status"))
    addProperty("match_status_text", m.str("match_status_text"))
    listOf("date", "time", "field").forEach { addProperty(it, m.str(it)) }
    addProperty("scoreA", m.int("score_a"))
    addProperty("scoreB", m.int("score_b"))
    addProperty("dayoff", false)
    addProperty("repetition", 0)
    add("teamA", matchTeam(m.int("team_a"), m.int("score_a")))
    add("teamB", matchTeam(m.int("team_b"), m.int("score_b")))
    m.str("extra")?.let { addProperty("extra", it) }
    m.get("sets")?.let { add("sets", it) }
}

private fun LeagueServer.matchTeam(teamId: Int, score: Int) =
        gson.toJsonTree(legacyTeam(findOr404("teams", teamId))).asJsonObject.apply { addProperty("score", score) }

/** The league matches of the teams [user] plays in, in the organizations where the user may report matches. */
private fun LeagueServer.reportableMatches(user: JsonObject): List<JsonObject> {
    val userId = user.int("id")
    val orgs = table("memberships").filter { membership ->
        membership.int("user_id") == userId &&
                membership.getAsJsonObject("role")?.getAsJsonArray("permissions")?.any { it.asString == "NEXT_MATCHES" } == true
    }.map { it.int("organization_id") }
    val teams = table("players").filter { it.int("user_id") == userId }.map { it.int("team_id") }
    return table("matches").filter { m ->
        (m.int("team_a") in teams || m.int("team_b") in teams) && find("tournaments", m.int("tournament_id"))?.int("organization_id") in orgs
    }.sortedByDescending { it.str("date") }
}

private fun LeagueServer.reportableMatch(call: Call): JsonObject {
    val match = findOr404("matches", call.int("id"))
    if (reportableMatches(call.requireUser()).none { it.int("id") == match.int("id") }) throw ApiError(403, "forbidden", "You don't report on this match")
    return match
}

/**
 * The report of [match]: what it asks about each player (the tournament's setting, else the best player), and
 * each team with its players (as last sent, else with every figure at 0) and its staff.
 */
private fun LeagueServer.report(match: JsonObject): JsonObject {
    val sent = table("match_reports").firstOrNull { it.int("match_id") == match.int("id") }
    val type = table("report_settings").firstOrNull { it.int("tournament_id") == match.int("tournament_id") }?.str("report_player_type")
    return JsonObject().apply {
        add("info", JsonObject().apply { addProperty("reportPlayerType", type ?: "BEST_PLAYER") })
        add("teamA", reportTeam(match.int("team_a"), match.int("score_a"), sent?.getAsJsonObject("teamA")))
        add("teamB", reportTeam(match.int("team_b"), match.int("score_b"), sent?.getAsJsonObject("teamB")))
    }
}

private fun LeagueServer.reportTeam(teamId: Int, score: Int, sent: JsonObject?): JsonObject {
    val members = table("players").filter { it.int("team_id") == teamId }
    return matchTeam(teamId, sent?.int("score") ?: score).apply {
        addProperty("bonus", sent?.bool("bonus") ?: false)
        add("player", sent?.getAsJsonArray("player") ?: JsonArray().apply { members.filter { !it.bool("staff") }.forEach { add(blankReportPlayer(it)) } })
        add("staff", JsonArray().apply { members.filter { it.bool("staff") }.forEach { add(staffMember(it)) } })
    }
}

private fun LeagueServer.blankReportPlayer(p: JsonObject) = staffMember(p).apply {
    addProperty("takePart", true)
    addProperty("isGoalkeeper", p.str("role") == "Goalkeeper")
    addProperty("isBestPlayer", false)
    addProperty("topPlayer", 0.0)
    addProperty("topGoalkeeper", 0.0)
    add("score", figures("score"))
    add("stat", JsonArray())
    add("discipline", figures("discipline"))
}

private fun staffMember(p: JsonObject) = JsonObject().apply {
    addProperty("id", p.int("id"))
    addProperty("name", p.str("name"))
    addProperty("photourl", p.str("photourl"))
    addProperty("jerseyNumber", p.str("jersey_number").orEmpty())
    addProperty("role", p.str("role").orEmpty())
}

/** The figures of [kind] ("score" or "discipline") that a report asks for, each at 0. */
private fun LeagueServer.figures(kind: String) = JsonArray().apply {
    table("report_figures").filter { it.str("kind") == kind }.forEach { f ->
        add(JsonObject().apply {
            addProperty("id", f.int("id"))
            addProperty("name", f.str("name"))
            addProperty("value", 0)
        })
    }
}
