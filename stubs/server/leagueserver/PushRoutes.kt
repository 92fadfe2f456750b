package leagueserver

import com.google.gson.JsonObject

/** Push notifications: the device tokens of signed-in users. */
fun LeagueServer.pushRoutes() {
    // A token belongs to the one user last signed in on that device
    post("user/device-token") { call ->
        val userId = call.requireUser().int("id")
        val token = call.required("token")
        val tokens = table("device_tokens")
        tokens.removeIf { it.str("token") == token }
        tokens += JsonObject().apply { addProperty("user_id", userId); addProperty("token", token) }
        null
    }
}
