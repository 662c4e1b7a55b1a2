/*
 * Loads the current scope's notifications when the view is created and lists them, with unread
 * ones marked. A tap marks a notification read on screen at once and then tells the server. Push
 * messages change or remove items in the same notifications list. Each change is followed by show,
 * which rebuilds the adapter, so list position n is notifications[n].
 */
package com.zoho.zohopulse.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.NotificationItemModel
import com.zoho.zohopulse.volley.NotificationsParser
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's notifications (a Fragment); tapping one marks it read. */
class NotificationsListActivity : Fragment() {
    val notifications = ArrayList<NotificationItemModel>()
    private lateinit var list: ListView
    /**
     * A getter, so each use creates the service anew from APIClient's Retrofit.
     */
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        list = view.findViewById(R.id.notification_list)
        list.setOnItemClickListener { _, _, position, _ -> markRead(notifications[position]) }
        api.notifications(AppController.getInstance().currentScopeId).enqueue(object : Callback<NotificationsParser> {
            override fun onResponse(call: Call<NotificationsParser>, response: Response<NotificationsParser>) {
                // The list is replaced even when the fragment is detached; only the redraw waits
                // for isAdded.
                notifications.clear()
                notifications.addAll(response.body()?.notifications?.notifications ?: emptyList())
                if (isAdded) show()
            }

            override fun onFailure(call: Call<NotificationsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
        return view
    }

    private fun markRead(item: NotificationItemModel) {
        item.isRead = true
        show()
        // The change is shown before the server confirms it and is kept if the call fails; a
        // notification with no id is only marked locally.
        api.markNotificationAsRead(AppController.getInstance().currentScopeId, item.id ?: return).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {}
            override fun onFailure(call: Call<Any>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    /** A push message read, unread or deleted a notification elsewhere. */
    fun updateNotificationFromWMS(message: JSONObject) {
        // Posted to the main looper, so the change and the redraw run on the main thread whichever
        // thread delivered the message.
        Handler(Looper.getMainLooper()).post {
            val id = message.optString("notificationId")
            // Messages about notifications not loaded here are ignored; an unknown activityType
            // changes nothing but still redraws.
            val item = notifications.firstOrNull { it.id == id } ?: return@post
            when (message.optString("activityType")) {
                "READ_NOTIFICATION" -> item.isRead = true
                "UNREAD_NOTIFICATION" -> item.isRead = false
                "DELETE_NOTIFICATION" -> notifications.remove(item)
            }
            if (isAdded) show()
        }
    }

    private fun show() {
        // Unread notifications get a bullet in front of their message.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            notifications.map { (if (it.isRead) "" else "• ") + (it.message ?: "") })
    }
}
