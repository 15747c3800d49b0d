/*
 * Shows a system notification for each Firebase data message, but only while an unexpired Facebook
 * token exists; otherwise messages are dropped. The payload is copied into a JSON object and
 * tagged with a random id. That id serves as both the notification id and the PendingIntent
 * request code, and a tap starts NotificationClickService with the JSON as a string extra. Any
 * exception during handling is logged, not rethrown.
 */
package ai.hera.firebase

import ai.hera.NotificationClickService
import ai.hera.client.R
import ai.hera.facebook.FacebookSession
import ds.violin.util.Logger
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.NotificationCompat
import org.json.simple.JSONObject
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class HeraFirebaseMessagingService: FirebaseMessagingService() {
    fun showNotification(data: JSONObject) {
        // A missing or null value becomes an empty string. A non-string value throws
        // ClassCastException, which onMessageReceived catches and logs.
        val message = data["message"] as String? ?: ""
        val title = data["title"] as String? ?: ""
        val service = this

        // An empty message means no notification is shown at all.
        if (message.isNotEmpty()) {
            // The id falls in [0, Int.MAX_VALUE); a random value of 0.5 gives 1073741823. Distinct
            // request codes keep FLAG_UPDATE_CURRENT from overwriting another notification's
            // extras.
            val id = (Math.random() * java.lang.Integer.MAX_VALUE).toInt()
            // The id is added before the data is serialised, so the click handler receives it.
            data.put("id", id)

            val notificationManager = NotificationManagerCompat.from(service)
            val intent = Intent(service, NotificationClickService::class.java)
            intent.addFlags(2)
            intent.putExtra("data", data.toString())
            val pendingIntent = PendingIntent.getService(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val notification = NotificationCompat.Builder(service)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(getString(R.string.app_name))
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.noti)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
                    .setSound(Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
                    .setVibrate(longArrayOf(500))
                    .build()

            // Cancelling first clears any earlier notification that has the same id before
            // posting.
            notificationManager.cancel(id)
            notificationManager.notify(id, notification)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            if (FacebookSession.hasValidToken()) {
                // Elvis binds tighter than the comparison, so null data counts as size 0 and is
                // skipped.
                if (remoteMessage.data?.size ?: 0 > 0) {
                    val data = JSONObject()
                    data.putAll(remoteMessage.data)
                    showNotification(data)
                }

                if (remoteMessage.notification != null) {
                }
            }
        } catch (e: Throwable) {
            Logger.logException(e)
        }
    }
}
