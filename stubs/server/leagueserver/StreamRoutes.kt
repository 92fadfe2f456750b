package leagueserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Posts per page of a stream. */
private const val STREAM_PAGE_SIZE = 3

/**
 * An organization's stream, newest first: "news" (its news, suggestions and ads), "match" (the matches of its
 * tournaments), "media" (its albums and videos); one post of it; a tournament's news. Pages start at 0.
 */
fun LeagueServer.streamRoutes() {
    fun streamPost(type: String, date: String?, entity: JsonElement, link: String? = null) = JsonObject().apply {
        addProperty("type", type)
        addProperty("date", date.orEmpty())
        add("entity", entity)
        link?.let { addProperty("link", it); addProperty("url", it) }
    }
    fun withReactions(row: JsonObject, type: String, user: JsonObject?) =
            row.deepCopy().apply { add("reaction_info", reactionInfo(type, row.int("id"), user)) }
    fun team(id: Int) = findOr404("teams", id).let { mapOf("id" to id, "name" to it.str("name"), "logo" to it.str("badgeimg")) }
    fun news(orgId: Int, user: JsonObject?) = table("news").filter { it.int("organization_id") == orgId }.map {
        streamPost("news", it.str("date"), withReactions(it, "news", user), it.str("share_link"))
    } + table("stream_extras").filter { it.int("organization_id") == orgId }.map { streamPost(it.str("type")!!, it.str("date"), it.get("entity")) }
    fun matches(orgId: Int, user: JsonObject?) = table("stream_matches").mapNotNull { m ->
        val tournament = find("tournaments", m.int("tournament_id"))?.takeIf { it.int("organization_id") == orgId } ?: return@mapNotNull null
        val entity = withReactions(m, "match", user).apply {
            add("tournament", gson.toJsonTree(mapOf("id" to tournament.int("id"), "title" to tournament.str("title"), "image" to tournament.str("badge"))))
            add("home_team", gson.toJsonTree(team(m.int("home_team_id"))))
            add("away_team", gson.toJsonTree(team(m.int("away_team_id"))))
        }
        streamPost("match", m.str("date"), entity, m.str("link"))
    }
    fun media(orgId: Int, user: JsonObject?) = table("stream_albums").filter { it.int("organization_id") == orgId }.map { a ->
        val photos = a.getAsJsonArray("photos")
        streamPost("album", a.str("date"), withReactions(a, "album", user).apply {
            addProperty("photos_count", photos.size())
            add("photos", gson.toJsonTree(photos.take(3)))
        })
    } + table("stream_videos").filter { it.int("organization_id") == orgId }.map { streamPost("video", it.str("date"), withReactions(it, "video", user)) }
    fun stream(call: Call): List<JsonObject> {
        val orgId = findOr404("organizations", call.int("orgId")).int("id")
        val posts = when (call.required("stream").lowercase()) {
            "news" -> news(orgId, call.user)
            "match" -> matches(orgId, call.user)
            "media" -> media(orgId, call.user)
            else -> throw ApiError(404, "not_found", "No stream ${call.param("stream")}")
        }
        return posts.sortedByDescending { it.str("date") }
    }
    fun <T> List<T>.page(call: Call) = drop((call.param("page")?.toInt() ?: 0) * STREAM_PAGE_SIZE).take(STREAM_PAGE_SIZE)

    get("organizations/{orgId}/stream/{stream}") { call -> stream(call).page(call) }
    get("organizations/{orgId}/stream/{stream}/{postType}/{postId}") { call ->
        stream(call).firstOrNull { it.str("type") == call.required("postType") && it.getAsJsonObject("entity").int("id") == call.int("postId") }
                ?: throw ApiError(404, "not_found", "No ${call.param("postType")} ${call.param("postId")} in this stream")
    }
    get("tournaments/{id}/news") { call ->
        val tournamentId = findOr404("tournaments", call.int("id")).int("id")
        val ids = table("tournament_news").filter { it.int("tournament_id") == tournamentId }.map { it.int("news_id") }
        mapOf("news" to table("news").filter { it.int("id") in ids }.sortedByDescending { it.str("date") }.page(call)
                .map { withReactions(it, "news", call.user) })
    }
}
