/*
 * onViewCreated wires up a fragment-scoped NotificationViewModel whose notification list drives
 * the screen. Each update runs the default loader and error handling and stops the refresh
 * spinner. On success it also shows or hides the empty text and builds a new adapter. The first
 * fetch uses the cache only when LOAD_APPS_FROM_CACHE is true; a pull to refresh and
 * reloadComponent fetch with fromCache false. Row taps go from the inner adapter to
 * openNotification, which starts DetailViewListActivity.
 */
package com.zoho.creator.a.dashboard

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.NotificationViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.report.base.detailview.DetailViewListActivity

/**
 * The notification log (from the cache when LOAD_APPS_FROM_CACHE): each notification's message and
 * application, the unread ones in bold. A tap opens the notified record (its detail view).
 */
class NotificationListFragment : DashboardListFragment() {

    private lateinit var viewModel: NotificationViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so its data is dropped with the fragment.
        viewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        // Without a container, nothing sets the title.
        fragmentContainer?.setTitleText(getString(R.string.ui_label_notifications))
        val recyclerView = view.findViewById<CustomRecyclerView>(R.id.dashboard_options_custom_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val noNotificationsTextView = view.findViewById<ZCCustomTextView>(R.id.noComponentsAvailableTextview)
        noNotificationsTextView.setText(R.string.notifications_message_nonotifications)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.dashboard_options_SwipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { fetch(false) }
        viewModel.notificationListLiveData.observe(viewLifecycleOwner) { resource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(requireActivity(), view, resource)
            // Stopped for every status, including errors, so a failed refresh does not leave it
            // spinning.
            swipeRefreshLayout.isRefreshing = false
            val info = resource.data
            if (resource.status != ResourceStatus.SUCCESS || info == null) return@observe
            noNotificationsTextView.visibility = if (info.notificationList.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.adapter = NotificationAdapter(info.notificationList, info.unreadRfidList)
        }
        // Missing arguments or a missing flag count as false.
        fetch(arguments?.getBoolean("LOAD_APPS_FROM_CACHE") ?: false)
    }

    private fun fetch(fromCache: Boolean) {
        viewModel.fetchNotificationList(fromCache, screenCall(viewModel))
    }

    private fun openNotification(notification: ZCNotification) {
        val intent = Intent(requireActivity(), DetailViewListActivity::class.java)
        // The detail view gets the notified record's reference id and the app owner, marked as
        // opened from a notification.
        intent.putExtra("notification", true)
        intent.putExtra("RFIDCONTENT", notification.referenceId)
        intent.putExtra("APP_OWNER", notification.appOwner)
        startActivity(intent)
    }

    /**
     * Inner, so that a row tap can reach this fragment's openNotification.
     */
    private inner class NotificationAdapter(private val notifications: List<ZCNotification>, private val unreadRfids: List<String>) :
        com.zoho.creator.customviews.customrecyclerview.AbstractBaseAdapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = notifications.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            CustomBaseViewHolderWithoutSwipe(LayoutInflater.from(parent.context).inflate(R.layout.layout_for_notification_item, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val notification = notifications[position]
            val messageTextView = holder.itemView.findViewById<ZCCustomTextView>(R.id.notification_item_message)
            messageTextView.text = notification.message
            // A notification is unread when its own flag says so or when its reference id is in
            // the unread list; for example, a read notification whose id "r1" is listed still
            // shows in bold.
            val isUnread = !notification.isRead || notification.referenceId in unreadRfids
            // Set both ways because view holders are reused across rows.
            messageTextView.setTypeface(null, if (isUnread) Typeface.BOLD else Typeface.NORMAL)
            holder.itemView.findViewById<ZCCustomTextView>(R.id.notification_item_app_name).text = notification.appDisplayName
            holder.itemView.setOnClickListener { openNotification(notification) }
        }
    }

    /**
     * Reloading always fetches with fromCache false.
     */
    override fun reloadComponent() = fetch(false)
}
