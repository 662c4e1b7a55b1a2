/*
 * Shows an application's approval tasks on the mark-favourite layout, with its application chooser
 * hidden. loadTasks reads up to 100 tasks of the component's kind off the main thread and lists
 * them by record id. Tapping a pending task offers approve or reject. act sends that choice and
 * then calls loadTasks again, so the list always reflects the server after an action.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An application's approval tasks (ZCCOMPONENT: pending or completed approvals): each task's record;
 * a pending task can be approved or rejected, after which the list is read again.
 */
class ApprovalTasksActivity : ZCBaseActivity() {

    private lateinit var listView: ListView
    private lateinit var messageTextView: ZCCustomTextView
    private lateinit var component: ZCComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_favorite_layout)
        // Takes the component from the intent, falls back to the SDK's current component, and
        // closes the screen when neither exists.
        component = intent.getParcelableExtra<ZCComponent>("ZCCOMPONENT") ?: ZOHOCreator.getCurrentComponent() ?: run { finish(); return }
        val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, component.componentName)
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        // The layout is shared with the favourites screen, so its application chooser is hidden
        // here.
        findViewById<View>(R.id.mark_Favorite_App_Choose_Layout).visibility = View.GONE
        listView = findViewById(R.id.mark_Favorite_Components_ListView)
        messageTextView = findViewById(R.id.mark_Favorite_No_Components_TextView)
        loadTasks()
    }

    private fun loadTasks() {
        lifecycleScope.launch {
            val tasks = try {
                // Only APPROVALS_PENDING asks for "pending"; every other type asks for
                // "completed". The request covers the first 100 tasks from offset 0, taken from
                // the result's "TASKS" entry.
                withContext(Dispatchers.IO) { @Suppress("UNCHECKED_CAST")
                    (ZOHOCreator.getApprovalTaskList(component.zcApp, if (component.type == ZCComponentType.APPROVALS_PENDING) "pending" else "completed", null, 100, 0)["TASKS"] as List<ZCRecordApprovalElement>) }
            } catch (e: ZCException) {
                // On error the message view shows the exception text, and the previous list stays
                // as it was.
                messageTextView.text = e.message
                messageTextView.visibility = View.VISIBLE
                return@launch
            }
            // The same view doubles as the empty-list message and is shown only when no tasks came
            // back.
            messageTextView.setText(R.string.approvals_message_notasks)
            messageTextView.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
            listView.adapter = ArrayAdapter(this@ApprovalTasksActivity, android.R.layout.simple_list_item_1, tasks.map { getString(R.string.approvals_label_record, it.recordId) })
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                if (component.type != ZCComponentType.APPROVALS_PENDING) return@OnItemClickListener
                // Item 0 is approve and item 1 is reject.
                AlertDialog.Builder(this@ApprovalTasksActivity).setItems(arrayOf(getString(R.string.approvals_label_approve), getString(R.string.approvals_label_reject))) { _, which ->
                    act(tasks[position], which == 0)
                }.show()
            }
        }
    }

    private fun act(task: ZCRecordApprovalElement, approve: Boolean) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { ZOHOCreator.approvalActionOnRecord(component.zcApp, task.reportLinkName, task.recordId, if (approve) "approve" else "reject", null) }
            } catch (e: ZCException) {
                // A failed action shows an alert, and the list is still reloaded below.
                ZCBaseUtil.showAlertDialog(this@ApprovalTasksActivity, e.message, "")
            }
            loadTasks()
        }
    }

    /**
     * Offline and online switches are ignored; the list changes only through loadTasks.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}
}
