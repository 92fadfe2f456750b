/*
 * Starts the token-refresh service with the instance-ID event intent. When a user is signed in,
 * the current Firebase token must be stored for that user. When no one is signed in, no RxJava
 * Single may be subscribed.
 */
package com.norrinor.service

import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.norrinor.LeagueTestRunner
import com.norrinor.signIn
import com.norrinor.waitFor
import leagueserver.LeagueServer
import leagueserver.int
import leagueserver.str
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import rx.plugins.RxJavaHooks

@RunWith(LeagueTestRunner::class)
class MyFirebaseInstanceIdServiceTest {

    /**
     * create() and then startCommand(0, 1) deliver the intent as a real start would, with flags 0
     * and start id 1.
     */
    private fun refreshToken() = Robolectric.buildService(MyFirebaseInstanceIdService::class.java,
            Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)

    @Test
    fun refreshedTokenIsSavedForTheSignedInUser() {
        signIn(2)
        refreshToken()
        val tokens = LeagueServer.table("device_tokens")
        waitFor("the saved token") { tokens.isNotEmpty() }
        // Expects exactly one row, pairing user 2 with the current token, so a duplicate save
        // would fail the test.
        assertEquals(listOf(2 to FirebaseInstanceId.getInstance().token), tokens.map { it.int("user_id") to it.str("token") })
    }

    @Test
    fun signedOutNothingIsSent() {
        var calls = 0
        // Counts every Single that is subscribed during the refresh. The hook is reset in finally
        // so it cannot leak into later tests, even if the refresh throws.
        RxJavaHooks.setOnSingleStart { _, onSubscribe -> calls++; onSubscribe }
        try {
            refreshToken()
        } finally {
            RxJavaHooks.reset()
        }
        assertEquals(0, calls)
    }
}
