/*
 * Handles the mark-as-read broadcast sent from a notification action: it sends a read request to
 * the server in the background, then clears the matching notification from the status bar. The
 * notification to cancel comes from the notifyId extra. On Android M and later, the active
 * notifications are also checked to decide whether the group entry goes too. The network call and
 * the cancellation do not depend on each other, so notifications are cleared even if the request
 * fails.
 */
package com.zoho.zohopulse.notificationutils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.service.notification.StatusBarNotification

import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.zoho.zohopulse.NOTIFICATION_READ") {
            var notificationID = intent?.extras?.getString("notificationId","")
            var scopeID =  intent?.extras?.getString("scopeID","")
            var notifyId =  intent?.extras?.getInt("notifyId",-1)
            // Nothing happens unless both ids are non-empty; missing extras default to the empty
            // string and to -1.
            if (!scopeID.isNullOrEmpty() && !notificationID.isNullOrEmpty()) {
                var service = APIClient.getRetrofit().create(ApiInterface::class.java)
                var callAPI = service.markNotificationAsRead(scopeID, notificationID)
                // The response body is ignored; a failure is only logged.
                callAPI.enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        PrintStackTrack.printStackTrack(t)
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    }
                })

                var localNotify :Int ?= null
                // A negative notifyId, including the -1 default, leaves localNotify null, so no
                // single notification is canceled.
                if(notifyId!= null && notifyId>=0){
                    localNotify = notifyId
                }
                val notificationManager = AppController.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // activeNotifications needs API 23, which is why this branch is gated on M.
                    val activeNotifications: Array<StatusBarNotification>? = notificationManager.activeNotifications
                   if(activeNotifications!=null && activeNotifications.size>0) {
                       var parentNotificationGroup = ""
                       // Records the group of the notification whose id equals notifyId; if none
                       // matches, the group stays the empty string.
                       for (sbn in notificationManager.activeNotifications) {
                           if (sbn.getId() == notifyId) {
                               parentNotificationGroup = sbn.notification.group ?: ""
                           }
                       }
                       // Count active notifications that belong to the same group
                       var count = 0
                       for (sbn in notificationManager.activeNotifications) {
                           val notificationGroupKey: String? =
                                   if (sbn.groupKey!=null && sbn.groupKey.indexOf("|g:") >= 0) {
                                       sbn.groupKey.substring(sbn.groupKey.indexOf("|g:") + 3)
                                   } else {
                                       sbn.groupKey
                                   }
                           if (notificationGroupKey == parentNotificationGroup) {
                               count++
                           }
                       }
                       // When exactly two active entries share the group, the group entry is also
                       // canceled, using the group name parsed as a number as its id, so that name
                       // must be numeric text for toLong.
                       if (count == 2) {
                           localNotify?.let { notificationManager.cancel(it) }
                           notificationManager.cancel(parentNotificationGroup.toLong().toInt())
                       } else {
                           localNotify?.let { notificationManager.cancel(it) }
                       }
                   }
                } else {
                    // Below M, only the notification given by notifyId is canceled.
                    localNotify?.let { notificationManager.cancel(it) }
                }
            }
        }
    }
}
