/*
 * Sends the signed-in user's numeric id, as text, to Firebase Analytics as its user id.
 */
package com.norrinor.core.utils

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrinor.core.models.User

/**
 * Tells analytics who is signed in.
 */
class FirebaseAnalyticsHelper(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun setUser(user: User) {
        analytics.setUserId(user.id.toString())
    }
}
