package leagueserver

import com.google.gson.JsonObject

/** The app itself: version check, and the pictures that the data names. */
fun LeagueServer.appRoutes() {
    // 410 Gone for a dropped version; else what the data says about this version (unknown: up to date)
    get("app/version/{versionCode}") { call ->
        val version = table("app_versions").firstOrNull { it.int("version_code") == call.int("versionCode") }
        if (version?.bool("gone") == true) throw ApiError(410, "gone", "Version dropped")
        version ?: JsonObject().apply { addProperty("update_type", 0) }
    }
    get("/images/{name}") { call -> Reply(200, placeholderPng(call.required("name")), "image/png") }
    get("/uploads/{name}") { call ->
        val (type, data) = files[call.required("name")] ?: throw ApiError(404, "not_found", "No file")
        Reply(200, data, type)
    }
}
