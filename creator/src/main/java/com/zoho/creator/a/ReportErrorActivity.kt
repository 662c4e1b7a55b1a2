/*
 * Shows the failed request's message and the user's address, passes the two switches and Send to
 * ReportErrorViewModel, and turns its submit status into calls on the caller's callback. The
 * exception and callback come in through companion fields that start fills before launching the
 * activity, so start must run first; with no pending exception the screen closes at once. Those
 * fields survive a rotation and are cleared only when the activity really finishes. At that point
 * a caller who has not been told of a failure is told of one.
 */
package com.zoho.creator.a

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.a.viewmodel.ReportErrorViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * Reports an error to support: the user's address, whether to attach the logs and whether to give
 * edit access to the application, then Send. The caller's callback hears the outcome.
 */
class ReportErrorActivity : ZCBaseActivity() {

    private lateinit var viewModel: ReportErrorViewModel
    /**
     * Set once a failure has gone to the callback, so onDestroy does not send a second one.
     */
    private var failureReported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_error)
        viewModel = ViewModelProvider(this)[ReportErrorViewModel::class.java]
        // The activity closes before any view is bound when it was not opened through start, or
        // after the pending fields were cleared.
        val exception = pendingException ?: run { finish(); return }
        viewModel.init(exception)
        val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.commonerror_reportthisissue))
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        findViewById<ZCCustomTextView>(R.id.report_error_message).text = exception.message
        // A null address shows as empty text.
        viewModel.emailAddress.observe(this) { findViewById<ZCCustomTextView>(R.id.report_error_email).text = it ?: "" }
        val includeLogSwitch = findViewById<SwitchCompat>(R.id.report_error_include_log_switch)
        includeLogSwitch.setOnClickListener { viewModel.toggleIncludeErrorLog() }
        val editAccessSwitch = findViewById<SwitchCompat>(R.id.report_error_edit_access_switch)
        editAccessSwitch.setOnClickListener { viewModel.toggleAllowEditAccess() }
        viewModel.hideEditAccessField.observe(this) { editAccessSwitch.visibility = if (it) View.GONE else View.VISIBLE }
        // This observer only hides the switch; a later false from hideEditAccessField makes it
        // visible again.
        viewModel.editAccessApplication.observe(this) { if (it == null) editAccessSwitch.visibility = View.GONE }
        findViewById<Button>(R.id.report_error_send_button).setOnClickListener { viewModel.submitError(this) }
        viewModel.submitStatus.observe(this) {
            when (it) {
                // Clearing the callback after success keeps onDestroy from also reporting a
                // failure.
                2 -> {
                    pendingCallback?.onSuccess()
                    pendingCallback = null
                    finish()
                }
                // The screen stays open and the callback stays set, so another Send reports to the
                // same callback.
                3 -> {
                    pendingCallback?.onFailure()
                    failureReported = true
                    ZCBaseUtil.showAlertDialog(this, getString(R.string.commonerror_erroroccured), "")
                }
            }
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}

    override fun onDestroy() {
        super.onDestroy()
        // A rotation destroys the activity without finishing it, so the pending values are kept
        // for the new instance.
        if (isFinishing) {
            if (!failureReported) pendingCallback?.onFailure()
            pendingCallback = null
            pendingException = null
        }
    }

    companion object {
        // Held here, not in the intent: the exception's API details are parcelable, not serializable.
        private var pendingException: ZCException? = null
        private var pendingCallback: TaskStatusCallback? = null

        /** Opens the report screen for the exception; the callback hears whether it was sent. */
        @JvmStatic
        fun start(context: Context, exception: ZCException, callback: TaskStatusCallback?) {
            pendingException = exception
            pendingCallback = callback
            val intent = Intent(context, ReportErrorActivity::class.java)
            // Android refuses to start an activity from a context that is not an Activity, such as
            // the application, unless the intent asks for a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
