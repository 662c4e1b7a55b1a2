/*
 * Collects a feedback message, an optional logs switch and an optional application to grant
 * support edit access. The ViewModel holds the chosen application, which
 * SelectFeedbackApplicationFragment sets, and a submit status. The activity observes both. Done
 * builds the text and starts the edit-access grant in the background. It then submits through the
 * SDK, whose callback moves the status to success or failure.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.a.FeedbackViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends feedback: the message, optionally the logs, and optionally edit access to one of the user's
 * own applications (chosen in SelectFeedbackApplicationFragment, which support is given). Done sends it
 * through the SDK.
 */
class FeedbackActivity : ZCBaseActivity() {

    /**
     * Shared with SelectFeedbackApplicationFragment through the ViewModel, so the fragment's
     * choice reaches this screen.
     */
    private lateinit var viewModel: FeedbackViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        viewModel = ViewModelProvider(this)[FeedbackViewModel::class.java]
        val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.settings_label_feedback))
        setSupportActionBar(toolbar)
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        val editAccessTextView = findViewById<ZCCustomTextView>(R.id.feedback_edit_access_app_name)
        findViewById<View>(R.id.feedback_edit_access_layout).setOnClickListener {
            // The chooser is stacked over this screen, and back returns to the form.
            supportFragmentManager.beginTransaction().add(R.id.feedback_fragment_place, SelectFeedbackApplicationFragment.newInstance())
                .addToBackStack(null).commit()
        }
        // Clearing the choice (null) empties the label.
        viewModel.getEditAccessApplication().observe(this) { editAccessTextView.text = it?.appName ?: "" }
        // Status 1 means sending (set below). 2 shows a toast and closes the screen, 3 shows an
        // error alert, and any other value is ignored.
        viewModel.getSubmitStatus().observe(this) {
            when (it) {
                2 -> {
                    ZCToast.makeText(this, getString(R.string.feedback_message_reported), Toast.LENGTH_SHORT).show()
                    finish()
                }
                3 -> ZCBaseUtil.showAlertDialog(this, getString(R.string.commonerror_erroroccured), "")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.feedback_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_done) return super.onOptionsItemSelected(item)
        val message = findViewById<EditText>(R.id.feedback_message_edittext).text.toString()
        // A blank message consumes the tap without sending.
        if (message.isBlank()) return true
        val includeLogs = findViewById<SwitchCompat>(R.id.feedback_include_logs_switch).isChecked
        val editAccessApplication = viewModel.getEditAccessApplication().value
        // Example: message "Hi" with owner "o" and link name "l" becomes "Hi\n\n Edit Access
        // Application: o / l".
        val feedback = message + (editAccessApplication?.let { "\n\n Edit Access Application: ${it.appOwner} / ${it.appLinkName}" } ?: "")
        // With logs on, the list holds the file of user-accessed information when its path exists;
        // otherwise the list is empty.
        val logs = if (includeLogs) listOfNotNull(ZCAPI.getFilePathOfUserAccessedInformations()?.let { android.net.Uri.fromFile(java.io.File(it)) }) else emptyList()
        viewModel.getSubmitStatus().value = 1
        // Support is given edit access to the chosen application; a failure only leaves it without.
        editAccessApplication?.let { application ->
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // This runs alongside the submission and is not awaited, so the feedback goes
                    // out whether or not access was granted.
                    ZOHOCreator.enableEditAccessToTheApplication(application.appOwner!!, application.appLinkName!!)
                } catch (e: ZCException) {
                    e.printStackTrace()
                }
            }
        }
        // postValue lets the callback update the status from any thread.
        ZOHOCreator.submitFeedback(this, feedback, includeLogs, true, logs, object : TaskStatusCallback {
            override fun onSuccess() {
                viewModel.getSubmitStatus().postValue(2)
            }

            override fun onFailure() {
                viewModel.getSubmitStatus().postValue(3)
            }
        })
        return true
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}
}
