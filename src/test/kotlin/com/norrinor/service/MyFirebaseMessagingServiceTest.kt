/*
 * Feeds data messages straight into the messaging service. It checks the posted notification
 * through the NotificationManager shadow, the badge count stored in Hawk, and the Parceler-wrapped
 * payload inside the tap intent. receive calls the handler on another thread and polls until it
 * returns, so everything the handler does synchronously is finished before any assertion.
 */
package com.norrinor.service

import android.app.NotificationManager
import android.os.Parcelable
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.norrinor.LeagueTestRunner
import com.norrinor.activity.splash.SplashActivity
import com.norrinor.app
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.resultModels.notification.Notification
import com.norrinor.waitFor
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(LeagueTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * A getter, so every read fetches the shadow of the current notification manager.
     */
    private val posted get() = shadowOf(app().getSystemService(NotificationManager::class.java))

    /**
     * push_id 5 is the id the notification is posted under, as getNotification(5) shows. entity_id
     * 8 comes back in the tap payload.
     */
    private val ids = arrayOf("push_id" to "5", "action_id" to "1", "entity_id" to "8")

    /** A data message as Firebase hands it to the service, off the main thread. */
    private fun receive(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        var done = false
        // Every value goes into the Bundle as a string, so numbers such as "5" reach the service
        // as text.
        thread { service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })); done = true }
        waitFor("the message") { done }
    }

    @Test
    fun messagePostsTheNotificationAndSetsTheBadge() {
        receive(*ids, "title" to "Goal", "body" to "Pescara scores", "badge" to "3", "organization_id" to "2",
                "badge_url" to "http://localhost:18089/images/badge.png", "image_url" to "http://localhost:18089/images/photo.png")
        // The badge value "3" is stored as the integer 3, whether or not anything is posted.
        assertEquals(3, Hawk.get<Int>(Notification.badgeCountKey))
        val shown = posted.getNotification(5)
        assertEquals("sportsapp_news", shown.channelId)
        assertEquals("Goal", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Pescara scores", shown.extras.getString(android.app.Notification.EXTRA_TEXT))
        assertEquals(R.drawable.ic_wl_notification, shown.smallIcon.resId)
        assertNotNull(shown.getLargeIcon())
        assertNotNull(shown.extras.get(android.app.Notification.EXTRA_PICTURE))
        // savedIntents holds the intents the PendingIntent wraps, and the last one is the intent a
        // tap would send.
        val tap = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        val sent = Parcels.unwrap<Notification>(tap.getParcelableExtra<Parcelable>(Notification.parcelKey))
        // The string fields of the message come back as numbers: push 5, entity 8 and organization
        // 2.
        assertEquals(listOf(5, 8, 2), listOf(sent.pushId, sent.entityId, sent.organizationId))
    }

    @Test
    fun withoutImageOrWithABrokenBadgeTheNotificationIsStillPosted() {
        // With no image and a badge address that finds nothing, the notification is still posted,
        // but with no large icon and no big picture.
        receive(*ids, "title" to "Goal", "badge_url" to "http://localhost:18089/no/such/badge.png")
        val shown = posted.getNotification(5)
        assertNull(shown.getLargeIcon())
        assertNull(shown.extras.get(android.app.Notification.EXTRA_PICTURE))
    }

    @Test
    fun payloadMissingAnIdShowsNothingButSetsTheBadge() {
        // Without push_id nothing is posted, but the badge count 2 is still stored.
        receive("action_id" to "1", "entity_id" to "8", "badge" to "2")
        assertEquals(2, Hawk.get<Int>(Notification.badgeCountKey))
        assertTrue(posted.allNotifications.isEmpty())
    }
}
