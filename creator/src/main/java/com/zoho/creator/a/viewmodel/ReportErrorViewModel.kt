/*
 * Holds the state of an error-report screen and sends the report. init fills the email address,
 * the application that may get edit access and a log block built from the exception. The two
 * toggles flip boolean flags. submitError reads those flags, builds one text from service,
 * platform, title and message, and passes it with an optional log-file attachment to
 * ZOHOCreator.reportError, tracking progress in submitStatus. init should run before submitError,
 * or the message lacks the log block.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReportErrorViewModel(applicationInstance: Application) : AndroidViewModel(applicationInstance) {
    /**
     * Takes 0 (idle), 1 (submitting), 2 (submitted) or 3 (failed), all set in submitError or its
     * callback.
     */
    val submitStatus = MutableLiveData<Int>(0)
    val emailAddress = MutableLiveData<String?>(null)
    /**
     * Stays empty when the exception has no logMessage.
     */
    private var feedbackMessage = ""
    val editAccessApplication: MutableLiveData<ZCApplication?> = MutableLiveData()
    val includeErrorLog: MutableLiveData<Boolean> = MutableLiveData(false)
    val allowEditAccess: MutableLiveData<Boolean> = MutableLiveData(false)
    val hideEditAccessField: MutableLiveData<Boolean> = MutableLiveData(false)

    fun init(exception: ZCException) {
        emailAddress.value = ZOHOCreator.getCurrentUser()?.emailAddresses?.firstOrNull()
        // Only appCategory 1 counts as editable; any other value, or no current application,
        // leaves editAccessApplication null.
        val isCanEditApp = ZOHOCreator.getCurrentApplication()?.appCategory == 1
        if (isCanEditApp) editAccessApplication.value = ZOHOCreator.getCurrentApplication() else editAccessApplication.value = null
        // Only ever set to true here and never reset in this class, so it sticks for the
        // ViewModel's lifetime.
        if (MobileUtil.isBookingsService() == true) hideEditAccessField.value = true
        // Falls back from the exception's API details to the last accessed API, then to an empty
        // string.
        var zcapi = exception.zcApi?.getZCAPIDetails(false) ?: ZOHOCreator.getLastAccessedZCAPI()?.getZCAPIDetails(false) ?: ""
        feedbackMessage = if (exception.logMessage != null)
            "\n\n------- Log Details -------\n" + exception.logMessage + "\n\n" + MobileUtil.getAppDeviceDetails(this.getApplication()) + "\n\n" + zcapi else ""
    }

    fun toggleAllowEditAccess() {
        // The !! relies on the initial false value; this class never stores null here.
        allowEditAccess.value = !allowEditAccess.value!!
    }

    fun toggleIncludeErrorLog() {
        includeErrorLog.value = !includeErrorLog.value!!
    }

    fun submitError(context: Context) {
        submitStatus.value = 1 // Submitting

        // Code-signed apps outside Bookings send nothing, and the status drops back to 0 rather
        // than reaching 2 or 3.
        if (ZOHOCreator.isCodeSignedApp() && !ZOHOCreator.isBookingsService()) {
            submitStatus.value = 0 // Idle again: nothing is sent
            return
        }
        val taskStatusCallback = object : TaskStatusCallback {
            override fun onSuccess() {
                submitStatus.value = 2 // Submitted
            }

            override fun onFailure() {
                submitStatus.value = 3 //Submission failed
            }
        }
        val attachmentUriList: ArrayList<Uri> = ArrayList()

        if (includeErrorLog.value!!) {
            val errorLogFilePath = ZCAPI.getFilePathOfUserAccessedInformations()
            // With no log path, the flag still reaches reportError but no file is attached.
            if (errorLogFilePath != null) {
                val errorLogFileUri = Uri.fromFile(File(errorLogFilePath))
                attachmentUriList.add(errorLogFileUri)
            }
        }

        var message = feedbackMessage
        if (allowEditAccess.value!!) {
            message += "\n\n Edit Access Application: ${editAccessApplication.value?.appOwner} / ${editAccessApplication.value?.appLinkName}"
            val editApplication = editAccessApplication.value
            if (editApplication != null && editApplication.appCategory == 1) {
                // Runs alongside the report on a fresh scope, so clearing the ViewModel does not
                // cancel it.
                CoroutineScope(Dispatchers.IO).launch {
                    notifyEditAccessOwner(editApplication)
                }
            }
        }

        // A service name of "ZohoMCreator" gives "Service: AppCreator\n"; otherwise Bookings gives
        // "Bookings" and anything else an empty label.
        val service = "Service: ${if (ZOHOCreator.getServiceName() == "ZohoMCreator") "AppCreator" else if (ZOHOCreator.isBookingsService()) "Bookings" else ""}\n"
        val commonSubject = getApplication<Application>().resources.getString(R.string.form_feedback_erroroccurred) + " - ${ZOHOCreator.getCurrentComponent()?.componentName} - ${ZOHOCreator.getCurrentApplication()?.appName}\n"
        // Depends on the app's category, not on the allowEditAccess toggle, so "[owner]" can
        // appear even when edit access was not granted.
        val isAllowEditAccess = editAccessApplication.value != null && editAccessApplication.value!!.appCategory == 1
        // For example: "Service: Bookings\nPlatform: Android\nTitle: [owner] <error text> - Form -
        // App\nMessage: ..." with the log block inside the message.
        val subject = service + "Platform: Android\n" + (if (isAllowEditAccess) "Title: [owner] $commonSubject" else "Title: $commonSubject") + "Message: ${message}"

        ZOHOCreator.reportError(context, subject, includeErrorLog.value?:false, attachmentUriList, taskStatusCallback)
    }

    /** Gives support edit access to the application, which its owner is told of; a failure is only logged. */
    private suspend fun notifyEditAccessOwner(application: ZCApplication) {
        try {
            ZOHOCreator.enableEditAccessToTheApplication(application.appOwner!!, application.appLinkName!!)
        } catch (e: ZCException) {
            e.printStackTrace()
        }
    }

}
