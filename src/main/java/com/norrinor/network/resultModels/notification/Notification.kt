/*
 * Models a push notification that arrives either as JSON, mapped through the Gson field names, or
 * as a flat string map from a push payload. fromPayload turns that map into an instance, or null
 * when a required id is missing. The nested Action enum maps the numeric action id to a kind of
 * content and to the Android notification channel used for it. setBadgeCount both saves the badge
 * count through Hawk and shows it on the launcher icon.
 */
package com.norrinor.network.resultModels.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.norrinor.extensions.translate
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orhanobut.hawk.Hawk

class Notification {
    @SerializedName("id")
    @Expose
    var pushId: Int = 0

    @SerializedName("entity_id")
    @Expose
    var entityId: Int = 0

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName(value = "body")
    @Expose
    var body: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null

    @SerializedName("badge_url")
    @Expose
    var badgeUrl: String? = null

    @SerializedName("open")
    @Expose
    var open: Boolean = false

    /**
     * The field holds the raw value, but every read multiplies it by 1000, so a stored 1500 reads
     * back as 1500000. Code that writes back a value it read must divide by 1000 first.
     */
    @SerializedName("date")
    @Expose
    var date: Long = 0
        get() = field * 1000
    @SerializedName("organization_id")
    var organizationId: Int = 0


    var action: Action = Action.NONE

    companion object {
        val parcelKey = "NOTIFICATION_PARCEL"
        val badgeCountKey = "notif_badge_count"

        /**
         * push_id, action_id and entity_id are required: if any is absent the method returns null,
         * and a non-numeric value throws NumberFormatException from toInt. date and open are not
         * read here and keep 0 and false.
         */
        fun fromPayload(m: Map<String, String?>, context: Context): Notification? {
            val rtr = Notification()
            rtr.pushId = m["push_id"]?.toInt() ?: return null
            rtr.action = Action.fromId(m["action_id"]?.toInt() ?: return null)
            rtr.entityId = m["entity_id"]?.toInt() ?: return null

            // A literal title wins. Otherwise title_trad_key is translated with its arguments
            // split on "||", so "a||b" gives two arguments. A missing key or a null translation
            // leaves an empty string.
            rtr.title = m["title"] ?: run {
                val key = m["title_trad_key"] ?: return@run null
                translate(context, key, m["title_trad_args"]?.let { it.split("||").toTypedArray() }) ?: ""
            } ?: ""

            // Same fallback as the title; a null translation is caught by the outer elvis and
            // becomes an empty string.
            rtr.body = m["body"] ?: run {
                val key = m["body_trad_key"] ?: return@run null
                translate(context, key, m["body_trad_args"]?.let { it.split("||").toTypedArray() })
            } ?: ""
            rtr.imageUrl = m["image_url"]
            rtr.badgeUrl = m["badge_url"]
            // A missing organization_id defaults to 0 instead of rejecting the payload.
            rtr.organizationId = m["organization_id"]?.toInt() ?: 0
            return rtr
        }


        /**
         * Persists the count first, then applies the same count to the launcher icon.
         */
        fun setBadgeCount(ctx: Context, count: Int) {
            Hawk.put(badgeCountKey, count)
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(ctx, count)
        }

        enum class Action constructor(private val id: Int) {
            NONE(0),
            NEWS(1),
            ALBUM(2),
            VIDEO(3),
            MATCH(4),
            STATEMENT(5);

            companion object {

                /**
                 * Linear search over all values; an unknown id such as 9 falls back to NONE rather
                 * than failing.
                 */
                fun fromId(idIn: Int): Action {
                    return Action.values().firstOrNull { it.id == idIn } ?: Action.NONE
                }
            }

            /**
             * Builds a new channel object on each call, all with high importance. ALBUM and VIDEO
             * share one channel id, and NONE lands in the misc channel. The channel still has to
             * be registered with NotificationManager before notifications can use it.
             */
            fun getChannel(): NotificationChannel {
                return when (this) {
                    Action.NEWS -> NotificationChannel("sportsapp_news", "News", NotificationManager.IMPORTANCE_HIGH)
                    Action.ALBUM, Action.VIDEO -> NotificationChannel("sportsapp_media", "Media", NotificationManager.IMPORTANCE_HIGH)
                    Action.MATCH -> NotificationChannel("sportsapp_match", "Match", NotificationManager.IMPORTANCE_HIGH)
                    Action.STATEMENT -> NotificationChannel("sportsapp_statement", "Statement", NotificationManager.IMPORTANCE_HIGH)
                    else -> NotificationChannel("sportsapp_misc", "Misc", NotificationManager.IMPORTANCE_HIGH)
                }
            }
        }
    }
}
