package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import android.content.Context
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
}
