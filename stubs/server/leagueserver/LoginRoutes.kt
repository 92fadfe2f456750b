package leagueserver

import com.google.gson.JsonObject

/** Sign-in, registration, Facebook sign-in, the signed-in user, documents to accept, and the site. */
fun LeagueServer.loginRoutes() {
    fun userByEmail(email: String?) = table("users").firstOrNull { it.str("email").equals(email, ignoreCase = true) }

    // A token signs in only if it matches a row seeded in the facebook_accounts table. This stub
    // never contacts Facebook, which checks its own access tokens, so a real Facebook token is
    // refused here unless that exact string was seeded.
    fun facebookAccount(token: String?) = table("facebook_accounts").firstOrNull { it.str("token") == token }

    /** The documents the user has neither accepted nor declined. */
    fun pending(userId: Int) = table("documents").filter { doc ->
        table("document_answers").none { it.int("user_id") == userId && it.str("name") == doc.str("name") }
    }.map { mapOf("name" to it.str("name"), "mandatory" to it.bool("mandatory")) }

    fun answer(userId: Int, name: String, accepted: Boolean) {
        table("document_answers").removeIf { it.int("user_id") == userId && it.str("name") == name }
        table("document_answers").add(JsonObject().apply {
            addProperty("user_id", userId); addProperty("name", name); addProperty("accepted", accepted)
        })
    }

    fun newUser(email: String, name: String, surname: String, password: String?) = JsonObject().apply {
        addProperty("id", newId()); addProperty("name", name); addProperty("surname", surname)
        addProperty("email", email); addProperty("password", password); addProperty("photo", "")
        table("users").add(this)
    }

    post("login") { call ->
        val user = userByEmail(call.required("email"))
        if (user == null || user.str("password") != call.required("password")) {
            throw ApiError(401, "wrong_credentials", "Wrong email or password")
        }
        mapOf("token" to issueToken(user.int("id")))
    }

    // Registering means accepting the terms and the privacy policy.
    post("registration") { call ->
        val email = call.required("email")
        if (userByEmail(email) != null) throw ApiError(409, "email_taken", "This email is already registered")
        val user = newUser(email, call.required("name"), call.required("surname"), call.required("password"))
        table("documents").filter { it.bool("mandatory") }.forEach { answer(user.int("id"), it.str("name")!!, true) }
        mapOf("token" to issueToken(user.int("id")))
    }

    get("me") { call -> call.requireUser().deepCopy().apply { remove("password") } }

    // The Facebook account signs in its user: found by the account's email (or the one sent when Facebook gave none), or made new.
    post("login/facebook") { call ->
        val account = facebookAccount(call.required("token")) ?: throw ApiError(401, "facebook_refused", "Facebook sign-in failed")
        if (account.int("user_id") == 0) {
            val email = account.str("email") ?: call.form["email"]
                    ?: throw ApiError(400, "empty_email", "Facebook gave no email address")
            val user = userByEmail(email) ?: newUser(email, account.str("name")!!, account.str("surname")!!, null)
            account.addProperty("user_id", user.int("id"))
        }
        if (pending(account.int("user_id")).any { it["mandatory"] == true }) {
            throw ApiError(403, "documents_required", "Accept the documents to sign in")
        }
        mapOf("token" to issueToken(account.int("user_id")))
    }

    /** The signed-in user, or the user of the Facebook sign-in waiting for the documents. */
    fun documentUser(call: Call, fbToken: String?) =
            call.user?.int("id") ?: facebookAccount(fbToken)?.int("user_id")?.takeIf { it > 0 }
            ?: throw ApiError(401, "unauthorized", "Sign in first")

    get("documents/pending") { call -> mapOf("data" to pending(documentUser(call, call.param("fb_token")))) }

    get("documents/{name}") { call ->
        val doc = table("documents").firstOrNull { it.str("name") == call.required("name") }
                ?: throw ApiError(404, "not_found", "No such document")
        Reply(200, doc.str("content"), "text/html; charset=utf-8")
    }

    post("documents/{name}/status") { call ->
        val userId = documentUser(call, call.param("comment"))
        val name = call.required("name")
        val doc = table("documents").firstOrNull { it.str("name") == name } ?: throw ApiError(404, "not_found", "No such document")
        val accepted = call.required("accepted").toBoolean()
        if (!accepted && doc.bool("mandatory")) throw ApiError(400, "document_mandatory", "This document must be accepted")
        answer(userId, name, accepted)
        null
    }

    get("site") { table("site").first() }
}
