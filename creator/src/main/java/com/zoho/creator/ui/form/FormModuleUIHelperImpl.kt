package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper

/** The form module as the app and the other modules reach it (the app registers it at start). */
class FormModuleUIHelperImpl : FormModuleUIHelper {

    override fun getIntentClass(componentType: ZCComponentType): Class<*>? =
        if (componentType == ZCComponentType.FORM) FormActivity::class.java else null

    override fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?): Boolean = false

    override fun refreshComponent(activity: AppCompatActivity, fragment: ZCFragment?) {
        (fragment as? FormFragment)?.reloadComponent()
    }

    override fun isFormScreen(activity: Activity, fragment: Fragment?): Boolean = activity is FormActivity || fragment is FormFragment

    override fun handleUnableToOpenUrl(activity: Activity) {
        ZCBaseUtil.showAlertDialog(activity, activity.getString(R.string.form_message_noactionstoperform), "")
    }

    override fun getSubmitLoaderLayoutId(): Int = R.layout.layout_action_loader

    /** A link in a notes field opens in the browser. */
    override fun doHandlingForNotesField(context: Context, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
