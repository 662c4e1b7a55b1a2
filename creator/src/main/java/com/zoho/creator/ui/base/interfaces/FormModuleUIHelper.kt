package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import androidx.fragment.app.Fragment

/** The form module, as the other modules reach it. */
interface FormModuleUIHelper : ComponentUIHelper {
    fun isFormScreen(activity: Activity, fragment: Fragment?): Boolean

    /** Runs when an open URL could not be opened from a form. */
    fun handleUnableToOpenUrl(activity: Activity)

    /** The layout of the loader shown while a form submits (loader type 997). */
    fun getSubmitLoaderLayoutId(): Int

    /** A link clicked inside a notes field's HTML. */
    fun doHandlingForNotesField(context: Context, url: String?)

    /** The form screen, for [component] (else the current component or, with FORM_ENTRY_TYPE 2, the current report's form). */
    fun getIntent(activity: Activity, component: ZCComponent?, extras: Bundle?): Intent {
        component?.let { ZOHOCreator.setCurrentComponent(it) }
        val intent = Intent(activity, getIntentClass(ZCComponentType.FORM))
        extras?.let { intent.putExtras(it) }
        return intent
    }
}
