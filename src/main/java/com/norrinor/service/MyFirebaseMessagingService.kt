/*
 * Turns incoming FCM data messages into system notifications. Each non-empty payload first updates
 * the stored badge count and is then parsed into a `Notification`. If parsing succeeds, a
 * notification is built whose tap opens SplashActivity, with its parent stack, carrying the
 * parcelled notification. Optional badge and image URLs are downloaded synchronously with Glide
 * before posting, and a failed download only drops that picture. Notifications are posted under
 * `pushId`, so a repeated id replaces the earlier one.
 */
package com.norrinor.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.norrinor.activity.splash.SplashActivity
import com.norrinor.extensions.toBitmap
import com.norrinor.forzapescaraleague.R
import com.norrinor.network.resultModels.notification.Notification
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.parceler.Parcels

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with an empty data map produces nothing.
        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            // Runs before the notification is built, so the badge count changes even when the
            // payload cannot be parsed into a notification.
            updateBadgeCount(data)
            showNotification(data)
        }
    }

    private fun showNotification(data: Map<String, String>) {
        val notification = Notification.fromPayload(data, this) ?: return

        //Intent to open the activity
        val activityIntent = Intent(this, SplashActivity::class.java).apply {
            putExtra(Notification.parcelKey, Parcels.wrap(notification))
        }

        val pendingDeepLinkIntent = TaskStackBuilder.create(this)
                .apply {
                    addNextIntentWithParentStack(activityIntent)
                }
                .getPendingIntent((Math.random() * 65536).toInt(), PendingIntent.FLAG_UPDATE_CURRENT)

        // Channels exist only from Android O. Older versions fall back to "global", which
        // NotificationCompat ignores there.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.action.getChannel().id
        } else null

        NotificationCompat.Builder(this, channelId ?: "global")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(this, R.color.apptheme))
                .setAutoCancel(true)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setContentIntent(pendingDeepLinkIntent)
                .apply {
                    //Set the small icon based on whitelabel. Large icon comes later if exists
                    if (resources.getBoolean(R.bool.is_whitelabel)) {
                        setSmallIcon(R.drawable.ic_wl_notification)
                    } else {
                        setSmallIcon(R.drawable.ic_cup_small_white_18pt)
                    }

                    //If the notification wants to include a badge, set it. A badge that fails
                    // to load is logged and the notification is posted without it.
                    try {
                        notification.badgeUrl?.takeIf { it.isNotEmpty() }?.let {
                            // `get()` blocks until the download finishes, which works here because
                            // FCM delivers messages off the main thread. SIZE_ORIGINAL keeps the
                            // bitmap unscaled.
                            val bitmap = Glide.with(this@MyFirebaseMessagingService)
                                    .asBitmap()
                                    .load(it)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get()
                            // Makes the badge circular before it becomes the large icon.
                            val badge = RoundedBitmapDrawableFactory.create(application.resources, bitmap).apply {
                                isCircular = true
                            }
                            setLargeIcon(badge.toBitmap())
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to load badge. URL: ${notification.badgeUrl}")
                        e.printStackTrace()
                    }
                }
                .apply {
                    try {
                        // A null or empty image URL keeps the default style. A failed load is
                        // caught below, and only the big picture is lost.
                        notification.imageUrl?.takeIf { it.isNotEmpty() }?.let {
                            val image = Glide.with(this@MyFirebaseMessagingService)
                                    .asBitmap()
                                    .load(it)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get()
                            val bigPicStyle = NotificationCompat.BigPictureStyle().bigPicture(image)
                            setStyle(bigPicStyle)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to load image. URL: ${notification.imageUrl}")
                        e.printStackTrace()
                    }
                }
                .build()
                .let { builtNotification ->
                    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                            .notify(notification.pushId, builtNotification)
                }
    }

    private fun updateBadgeCount(data: Map<String, String>) {
        // A missing "badge" key counts as 0, while a payload with "badge" set to "3" stores 3. A
        // non-numeric value makes toInt throw, and because this runs first, no notification is
        // shown for that message.
        val badgeCount = (data["badge"] ?: "0").toInt()
        Notification.setBadgeCount(this, badgeCount)
        Log.d(TAG, "Drawer notification badge count set to: " + badgeCount)
    }

    companion object {

        private val TAG = "FCMService"
    }
}
