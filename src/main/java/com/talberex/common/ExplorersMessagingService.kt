/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. When a message carries
 * a notification payload, it is turned into a system notification whose tap opens a link or
 * MainActivity. A refreshed token is compared with the one held in ConfigStore. When it differs,
 * the token is registered with the server on a background coroutine. The stored token is then
 * updated on success or cleared on failure, so a later refresh can try again.
 */
package com.talberex.common

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talberex.R
import com.talberex.home.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import config.ConfigStore
import app.api.UserRepository
import timber.log.Timber

class ExplorersMessagingService : FirebaseMessagingService() {

    private val repository by inject<UserRepository>()
    private val tokenStore by inject<ConfigStore>()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.tag("MessagingService").d("From: %s", remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data?.isNotEmpty() == true) {
            Timber.tag("MessagingService").d("Message data payload: %s", remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.apply {
            Timber.tag("MessagingService").d("Message Notification Body: %s", this.body)
            // Only messages with a notification payload get a system notification. Data-only
            // messages are just logged.
            showNotification(this, remoteMessage.data)
        }
    }

    override fun onNewToken(token: String) {
        Timber.tag("MessagingService").d("Refreshed token: $token")
        // Only re-register when the token differs from the stored one
        val oldToken = tokenStore.getPushToken()
        // An unchanged token is not sent again. Because a failed send stores null, the next
        // refresh always differs and retries.
        if (oldToken != token) sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        // The coroutine runs in GlobalScope, so it is not cancelled when the service stops. The IO
        // dispatcher keeps the network call off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Timber.tag("MessagingService").d("New Token : $token for com.talberex")
                repository.registerAndroidToken(token)
                tokenStore.setPushToken(token)
            } catch (e: Exception) {
                Timber.tag("MessagingService").e(e, "Error sending push token to server")
                // Clearing the stored token makes the next onNewToken comparison differ, so
                // registration is attempted again.
                tokenStore.setPushToken(null)
            }
        }
    }

    private fun showNotification(notification: RemoteMessage.Notification, data: Map<String, String>) {
        val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel falls back to "ANNOUNCEMENT" and the title falls back to the app name. The
        // group comes from the data key "group".
        val notificationBuilder =
                NotificationCompat.Builder(this, notification.channelId ?: "ANNOUNCEMENT")
                        .setContentTitle(notification.title ?: getString(R.string.app_name))
                        .setContentText(notification.body)
                        .setGroup(data["group"])
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.logo_explorers)

        // The tap target is chosen in this order: the notification's link, then the data "link"
        // string parsed as a URI, then MainActivity.
        val resultIntent = if (notification.link != null) Intent(Intent.ACTION_VIEW, notification.link)
        else if (data["link"] != null) Intent(Intent.ACTION_VIEW, Uri.parse(data["link"]))
        else Intent(this, MainActivity::class.java)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The parent activities are rebuilt as a back stack. Request code 0 is shared by every
        // notification, so FLAG_UPDATE_CURRENT updates an existing matching pending intent instead
        // of adding a new one.
        val pendingIntent = TaskStackBuilder.create(this).run {
            addNextIntentWithParentStack(resultIntent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        notificationBuilder.setContentIntent(pendingIntent)

        // The id comes from the data key "notificationId". A missing or non-numeric value throws
        // NumberFormatException and becomes 1. For example, "42" gives 42 but "abc" gives 1, so
        // notifications without a valid id replace each other.
        val notificationId = try {
            Integer.parseInt(data["notificationId"])
        } catch (e: NumberFormatException) {
            1
        }

        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
