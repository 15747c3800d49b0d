package ai.hera.firebase

import ai.hera.NotificationClickService
import ai.hera.client.R
import ai.hera.facebook.FacebookSession
import ds.violin.util.Logger
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ap
import android.support.v7.a.q
import c.a.a.c_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class HeraFirebaseMessagingService: FirebaseMessagingService() {
    fun showNotification(data: c_2) {
        val message = data["message"] as String? ?: ""
        val title = data["title"] as String? ?: ""
        val service = this

        // A missing or empty message shows nothing.
        if (message.isNotEmpty()) {
            // The random id in [0, Integer.MAX_VALUE) is both the notification id and the
            // PendingIntent request code, so FLAG_UPDATE_CURRENT does not overwrite an earlier
            // notification's extras.
            val id = (Math.random() * java.lang.Integer.MAX_VALUE).toInt()
            // The id is added before toString so the click handler receives it.
            data.put("id", id)

            val notificationManager = ap.a(service)
            val intent = Intent(service, NotificationClickService::class.java)
            intent.addFlags(2)
            intent.putExtra("data", data.toString())
            val pendingIntent = PendingIntent.getService(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val noti = q.b_2(service)
                    .a(pendingIntent)
                    .a(title)
                    .b(message)
                    .c(getString(R.string.app_name))
                    .a(0L)
                    .a(true)
                    .a(R.drawable.noti)
                    .b(7)
                    .a(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
                    .a(longArrayOf(500))
                    .a()

            // Any notification already under this id is cancelled before posting.
            notificationManager.a(id)
            notificationManager.a(id, noti)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // Messages are dropped when there is no valid token.
            if (FacebookSession.hasValidToken()) {
                // Null or empty data is skipped.
                if (remoteMessage.a()?.size ?: 0 > 0) {
                    val data = c_2()
                    data.putAll(remoteMessage.a())
                    showNotification(data)
                }

                if (remoteMessage.b() != null) {
                }
            }
        } catch (e: Throwable) {
            // Any Throwable is logged and not rethrown.
            Logger.logException(e)
        }
    }
}
