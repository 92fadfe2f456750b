package leagueserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Photo galleries of a tournament or a team. What a user may do with them (CREATE, EDIT, DELETE) comes from
 * the gallery permissions the user holds in the entity's organization; answers carry it as "permissions".
 */
fun LeagueServer.galleryRoutes() {
    fun entity(type: String?, id: Int): JsonObject = when (type) {
        "tournament" -> findOr404("tournaments", id)
        "team" -> findOr404("teams", id)
        else -> throw ApiError(400, "invalid_entity", "Unknown entity $type")
    }
    fun permissions(call: Call, type: String?, id: Int): List<String> {
        val orgId = entity(type, id).int("organization_id")
        val userId = call.user?.int("id") ?: return emptyList()
        return table("gallery_permissions").filter { it.int("user_id") == userId && it.int("organization_id") == orgId }
                .flatMap { row -> row.getAsJsonArray("permissions").map { it.asString } }
    }
    fun permissionsOf(call: Call, gallery: JsonObject) = permissions(call, gallery.str("entity"), gallery.int("entity_id"))
    fun require(call: Call, granted: List<String>, permission: String) {
        call.requireUser()
        if (permission !in granted) throw ApiError(403, "forbidden", "Not allowed to $permission")
    }
    fun photos(galleryId: Int) = table("photos").filter { it.int("gallery_id") == galleryId }
    fun galleryJson(gallery: JsonObject, call: Call) = JsonObject().apply {
        val photos = photos(gallery.int("id"))
        addProperty("id", gallery.int("id"))
        addProperty("title", gallery.str("title"))
        addProperty("cover", photos.firstOrNull()?.str("url"))
        addProperty("photos_count", photos.size)
        add("photos", JsonArray().apply { photos.forEach { add(it) } })
        add("reaction_info", reactionInfo("album", gallery.int("id"), call.user))
    }
    fun answer(data: Any, permissions: List<String>) = mapOf("data" to data, "permissions" to permissions)
    fun validName(call: Call) = call.required("name").trim().also {
        if (it.length !in 3..30) throw ApiError(400, "invalid_name", "The name takes 3 to 30 characters")
    }

    get("galleries") { call ->
        val type = call.required("entity")
        val id = call.int("id")
        val granted = permissions(call, type, id)
        answer(table("galleries").filter { it.str("entity") == type && it.int("entity_id") == id }.map { galleryJson(it, call) }, granted)
    }
    get("galleries/{id}") { call ->
        val gallery = findOr404("galleries", call.int("id"))
        answer(galleryJson(gallery, call), permissionsOf(call, gallery))
    }
    post("galleries") { call ->
        val type = call.required("entity")
        val id = call.int("id")
        require(call, permissions(call, type, id), "CREATE")
        val gallery = JsonObject().apply {
            addProperty("id", newId())
            addProperty("entity", type)
            addProperty("entity_id", id)
            addProperty("title", validName(call))
        }
        table("galleries").add(gallery)
        galleryJson(gallery, call)
    }
    put("galleries/{id}") { call ->
        val gallery = findOr404("galleries", call.int("id"))
        require(call, permissionsOf(call, gallery), "EDIT")
        gallery.addProperty("title", validName(call))
        galleryJson(gallery, call)
    }
    delete("galleries/{id}") { call ->
        val gallery = findOr404("galleries", call.int("id"))
        require(call, permissionsOf(call, gallery), "DELETE")
        table("photos").removeAll(photos(gallery.int("id")))
        table("galleries").remove(gallery)
        null
    }
    delete("galleries/{galleryId}/photos/{photoId}") { call ->
        val gallery = findOr404("galleries", call.int("galleryId"))
        require(call, permissionsOf(call, gallery), "DELETE")
        val photo = photos(gallery.int("id")).firstOrNull { it.int("id") == call.int("photoId") }
                ?: throw ApiError(404, "not_found", "No photo ${call.int("photoId")} in gallery ${gallery.int("id")}")
        table("photos").remove(photo)
        null
    }
    // The image is stored and served under /uploads/<name>, as the photo's url and preview.
    post("galleries/{id}/photos") { call ->
        val gallery = findOr404("galleries", call.int("id"))
        require(call, permissionsOf(call, gallery), "CREATE")
        val image = call.parts.firstOrNull { it.name == "image" && it.data.isNotEmpty() }
                ?: throw ApiError(400, "missing_image", "image is required")
        val id = newId()
        val name = "gallery${gallery.int("id")}-$id.jpg"
        files[name] = (image.contentType ?: "image/jpeg") to image.data
        JsonObject().apply {
            addProperty("id", id)
            addProperty("gallery_id", gallery.int("id"))
            addProperty("url", "${LeagueServer.ROOT}/uploads/$name")
            addProperty("preview", "${LeagueServer.ROOT}/uploads/$name")
        }.also { table("photos").add(it) }
    }
}
