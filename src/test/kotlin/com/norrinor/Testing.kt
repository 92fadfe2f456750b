package com.norrinor

import android.os.Looper
import com.norrinor.application.NorrinorApp
import com.orhanobut.hawk.Hawk
import leagueserver.LeagueServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun app() = RuntimeEnvironment.getApplication() as NorrinorApp

/** Runs what is queued on the main thread. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main thread run until [condition] holds, while the server answers on its own threads. */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Signs [userId] in the way a sign-in leaves the app: the server's token is stored. */
fun signIn(userId: Int = 1): String = LeagueServer.issueToken(userId).also { Hawk.put("token", it) }

/** The errors that reach this thread's uncaught-exception handler while [block] runs. */
fun uncaughtDuring(block: () -> Unit): List<Throwable> {
    val errors = mutableListOf<Throwable>()
    val handler = Thread.currentThread().uncaughtExceptionHandler
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
    try { block() } finally { Thread.currentThread().uncaughtExceptionHandler = handler }
    return errors
}
