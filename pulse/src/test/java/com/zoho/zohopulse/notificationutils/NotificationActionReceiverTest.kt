/*
 * Calls the notification read-action receiver directly with the intent a notification action would
 * send, against the local test server. Both tests check that the server marks notification 8001
 * read. They differ in whether the intent names a shown notification to cancel.
 */
package com.zoho.zohopulse.notificationutils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The notification's "mark read" action marks it read on the server and removes it with its group. */
@RunWith(RobolectricTestRunner::class)
class NotificationActionReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(NotificationManager::class.java)

    /**
     * Posts a notification in group "77" under the given id. The channel is created on every call,
     * since creating an existing channel again changes nothing.
     */
    private fun post(id: Int) {
        manager.createNotificationChannel(NotificationChannel("pulse", "pulse", NotificationManager.IMPORTANCE_DEFAULT))
        val notification: Notification = NotificationCompat.Builder(context, "pulse").setContentTitle("n").setSmallIcon(android.R.drawable.star_on).setGroup("77").build()
        manager.notify(id, notification)
    }

    /**
     * A null notifyId leaves the extra out entirely rather than putting in a default.
     */
    private fun readAction(notifyId: Int?) = Intent("com.zoho.zohopulse.NOTIFICATION_READ")
        .putExtra("notificationId", "8001").putExtra("scopeID", "5001").apply { notifyId?.let { putExtra("notifyId", it) } }

    @Test
    fun marksReadOnTheServerAndCancels() {
        val server = startPulseServer()
        post(42)
        post(77)
        NotificationActionReceiver().onReceive(context, readAction(42))
        waitUntil { server.state.notifications.getValue("8001").isRead }
        // Both the notification with id 42 and the one with id 77, the same as the group key, are
        // expected gone.
        assertEquals(0, shadowOf(manager).allNotifications.size)
        server.stop()
    }

    @Test
    fun withoutNotifyIdStillMarksRead() {
        val server = startPulseServer()
        post(42)
        NotificationActionReceiver().onReceive(context, readAction(null))
        waitUntil { server.state.notifications.getValue("8001").isRead }
        // With no id to cancel, the posted notification stays.
        assertTrue(shadowOf(manager).allNotifications.isNotEmpty())
        server.stop()
    }
}
