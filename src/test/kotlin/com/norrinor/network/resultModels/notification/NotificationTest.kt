/*
 * Checks that Notification keeps every field through Parceler round trips, and how
 * Notification.fromPayload builds one from a push data map. The map's ids, translation keys and
 * "||"-separated arguments are turned into typed fields and localized text. A map missing any of
 * the three ids gives null.
 */
package com.norrinor.network.resultModels.notification

import android.os.Parcel
import android.os.Parcelable
import com.norrinor.LeagueTestRunner
import com.norrinor.app
import com.norrinor.network.resultModels.notification.Notification.Companion.Action
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels

@RunWith(LeagueTestRunner::class)
class NotificationTest {

    /**
     * Lists the fields in a fixed order, so whole notifications compare as one list.
     */
    private fun Notification.fields() = listOf(pushId, entityId, title, body, imageUrl, badgeUrl, open, date, organizationId, action)

    private fun Notification.parcelTrip(): Notification {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(Parcels.wrap(this), 0)
        // Rewinds the parcel so the read starts where the write began.
        parcel.setDataPosition(0)
        return Parcels.unwrap(parcel.readParcelable<Parcelable>(javaClass.classLoader))
    }

    @Test
    fun parcelRoundTripKeepsEveryField() {
        val sent = Notification().apply {
            pushId = 5; entityId = 8; title = "Goal"; body = "Pescara scores"; imageUrl = "i.png"; badgeUrl = "b.png"
            open = true; date = 1_600_000_000; organizationId = 2; action = Action.MATCH
        }
        // Two trips must reproduce every field, including the enum action.
        assertEquals(sent.fields(), sent.parcelTrip().parcelTrip().fields())
        // Because the line above finds every field equal to the sent object's, the date set as
        // 1_600_000_000 already reads back as 1_600_000_000_000, a factor of 1000.
        assertEquals(1_600_000_000_000, sent.parcelTrip().parcelTrip().date)
    }

    @Test
    fun payloadWithTranslationKeys() {
        val n = Notification.fromPayload(mapOf("push_id" to "1", "action_id" to "2", "entity_id" to "3", "organization_id" to "2",
                "title_trad_key" to "push_news_title", "title_trad_args" to "Pescara",
                "body_trad_key" to "push_match_result", "body_trad_args" to "Pescara||2||1||Bari"), app())!!
        // The "||"-separated arguments fill the translated body with four values, and action_id 2
        // maps to ALBUM. Fields the payload omits stay null, false or 0.
        assertEquals(listOf(1, 3, "News from Pescara", "Pescara 2 - 1 Bari", null, null, false, 0L, 2, Action.ALBUM), n.fields())
        // A payload with no title fields gives an empty title, not null, and an action_id of 9
        // still yields a notification.
        assertEquals("", Notification.fromPayload(mapOf("push_id" to "1", "action_id" to "9", "entity_id" to "3"), app())!!.title)
    }

    @Test
    fun payloadMissingAnIdGivesNoNotification() {
        val full = mapOf("push_id" to "1", "action_id" to "1", "entity_id" to "3", "title" to "T")
        assertNotNull(Notification.fromPayload(full, app()))
        // Removing any one of the three ids gives null; each key name is passed as the assertion
        // message.
        listOf("push_id", "action_id", "entity_id").forEach { assertNull(it, Notification.fromPayload(full - it, app())) }
    }
}
