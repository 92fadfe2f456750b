package leagueserver

/** News by id, with the reader's view of its reactions, and an organization's pages. */
fun LeagueServer.newsRoutes() {
    get("news/{id}") { call ->
        val id = call.int("id")
        findOr404("news", id).deepCopy().apply { add("reaction_info", reactionInfo("news", id, call.user)) }
    }
    get("organizations/{organizationId}/pages/{pageId}") { call ->
        table("pages").firstOrNull { it.int("id") == call.int("pageId") && it.int("organization_id") == call.int("organizationId") }
                ?: throw ApiError(404, "not_found", "No page ${call.int("pageId")} in organization ${call.int("organizationId")}")
    }
}
