// Stand-in for firebase-iid's FirebaseInstanceId (its token comes from Google's servers, out of reach here):
// this app instance's registration token, made once per process and kept.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
