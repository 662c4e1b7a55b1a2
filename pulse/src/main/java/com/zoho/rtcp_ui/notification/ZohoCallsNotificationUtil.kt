/*
 * Builds, posts and removes the ongoing group-call notification of MeetingService. Starting
 * creates the silent channel, but only when the service is also promoted to foreground. It then
 * builds a notification whose tap reopens GroupCallActivity and whose single action sends an "END"
 * extra back to MeetingService, and posts it. Removal cancels that notification and deletes the
 * channel, so a later start without foreground relies on the channel already existing. Both paths
 * share the channel id "ongoing_channel_v2" and notification id 654312.
 */
package com.zoho.rtcp_ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcp_ui.ui.services.MeetingService

object ZohoCallsNotificationUtil {

    fun startGroupCallForegroundNotification(
        service: MeetingService,
        conferenceName: String?,
        notificationTimeStamp: Long,
        memberRole: MemberRole,
        notificationAccentColor: Int,
        startForeground: Boolean
    ){
        // Channel setup is tied to startForeground, so update calls with false never recreate a
        // channel deleted by removeGroupCallNotification.
        if (startForeground) createNotificationChannels(service.applicationContext)
        val notifyIntent = Intent(service, GroupCallActivity::class.java)
        notifyIntent.action = Intent.ACTION_MAIN
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // With these two flags, tapping brings back an existing GroupCallActivity, clearing
        // activities above it, instead of stacking a second instance.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val leaveOrEndMeetingIntent = Intent(service, MeetingService::class.java)
        // Fixed request code 123 with FLAG_UPDATE_CURRENT makes repeated calls reuse one pending
        // intent and refresh its extras rather than add new ones.
        leaveOrEndMeetingIntent.putExtra("action", "END")
        val leaveOrEndMeetingPendingIntent = PendingIntent.getService(
            service.applicationContext, 123, leaveOrEndMeetingIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notifyPendingIntent = PendingIntent.getActivity(service, 0, notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or  PendingIntent.FLAG_IMMUTABLE)

        // Below Android O there are no channels, so the compat branch uses PRIORITY_MAX to rank
        // the notification; from O on, the channel's importance applies instead.
        val newThreadNotification: Notification =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Because "+" binds tighter than "?:", a null conferenceName yields the whole
                // string app name, space, conference channel name.
                NotificationCompat.Builder(service, "ongoing_channel_v2")
                    .setContentTitle(conferenceName ?: service.getString(R.string.app_name) + " "+service.getString(R.string.rtcp_conference_channel_name))
                    .setContentText(service.resources.getString(R.string.meeting_tap_to_return))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(RTCPUi.instance().notificationIcon?:R.drawable.zohocalls_groupcall_white)
                    .setColor(notificationAccentColor)
                    .addAction(0, service.getString(if(memberRole == MemberRole.PRIMARY_ADMIN) R.string.meeting_end_meeting else R.string.meeting_leave_meeting), leaveOrEndMeetingPendingIntent)
                    .setContentIntent(notifyPendingIntent)
                    .setChannelId("ongoing_channel_v2")
                    .setWhen(notificationTimeStamp)
                    .setShowWhen(true)
                    .setUsesChronometer(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build()
            } else {
                // Only a PRIMARY_ADMIN gets the "end meeting" label; every other role gets "leave
                // meeting", though both send the same intent.
                val leaveOrEndMeetingAction = Notification.Action.Builder(
                    null, service.getString(if(memberRole == MemberRole.PRIMARY_ADMIN) R.string.meeting_end_meeting else R.string.meeting_leave_meeting),
                    leaveOrEndMeetingPendingIntent
                ).build()
                Notification.Builder(service, "ongoing_channel_v2")
                    .setContentTitle(conferenceName ?: service.getString(R.string.app_name) + " "+service.getString(R.string.rtcp_conference_channel_name))
                    .setContentText(service.resources.getString(R.string.meeting_tap_to_return))
                    .setSmallIcon(RTCPUi.instance().notificationIcon?:R.drawable.zohocalls_groupcall_white)
                    .setColor(notificationAccentColor)
                    .addAction(leaveOrEndMeetingAction)
                    .setContentIntent(notifyPendingIntent)
                    .setChannelId("ongoing_channel_v2")
                    .setWhen(notificationTimeStamp)
                    .setShowWhen(true)
                    .setUsesChronometer(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build()
            }

        // Reusing id 654312 for startForeground and notify makes the later notify update the same
        // posted notification instead of adding a second one.
        if (startForeground) service.startForeground(654312, newThreadNotification)
        // This assignment replaces every flag the builder set, including the auto-cancel flag,
        // leaving only no-clear and ongoing.
        newThreadNotification.flags = Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(654312, newThreadNotification)

    }

    fun removeGroupCallNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id must stay in step with the 654312 used when posting, or the call notification
        // would remain visible.
        notificationManager.cancel(654312)
        deleteOldNotificationChannels(context)
    }

    private fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is silent because its sound is set to null, while default importance
            // still shows it in the shade.
            val channel = NotificationChannel("ongoing_channel_v2", "Silent Notification", NotificationManager.IMPORTANCE_DEFAULT)

            // Private visibility hides the notification's content on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.setShowBadge(false); // remove badge for groupcall channel
            channel.setSound(null, null)
            channel.importance = NotificationManager.IMPORTANCE_DEFAULT
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Below O nothing is deleted, because channels exist only from Android O on.
     */
    private fun deleteOldNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannel("ongoing_channel_v2")
        }
    }

}
