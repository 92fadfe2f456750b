package leagueserver

import com.google.gson.JsonObject

/**
 * A post's reactions as its reader sees them: [user]'s own reaction (null: none, or no user) and the count per
 * reaction. Reactions are kept per post type ("news", "match", "album", "video"...), post id and user.
 */
fun reactionInfo(postType: String, postId: Int, user: JsonObject?): JsonObject {
    val rows = postReactions(postType, postId)
    return JsonObject().apply {
        addProperty("reaction_id", user?.let { rows.firstOrNull { it.int("user_id") == user.int("id") }?.str("reaction") })
        add("reaction_counts", JsonObject().apply {
            rows.groupingBy { it.str("reaction")!! }.eachCount().forEach { (reaction, count) -> addProperty(reaction, count) }
        })
    }
}

private fun postReactions(postType: String, postId: Int) =
        LeagueServer.table("reactions").filter { it.str("post_type") == postType && it.int("post_id") == postId }

/** The signed-in user sets one reaction on a post (replacing the one before), or takes it back. */
fun LeagueServer.reactionRoutes() {
    fun removeOwn(call: Call): JsonObject {
        val user = call.requireUser()
        val own = postReactions(call.required("postType"), call.int("postId")).filter { it.int("user_id") == user.int("id") }
        table("reactions").removeAll(own)
        return user
    }
    post("reactions/{postType}/{postId}") { call ->
        val reaction = call.required("reaction")
        val user = removeOwn(call)
        table("reactions").add(JsonObject().apply {
            addProperty("post_type", call.required("postType"))
            addProperty("post_id", call.int("postId"))
            addProperty("user_id", user.int("id"))
            addProperty("reaction", reaction)
        })
        null
    }
    delete("reactions/{postType}/{postId}") { call ->
        removeOwn(call)
        null
    }
}
