/*
 * Drives a toolbar's title and its two action buttons for report action fragments, and closes
 * those fragments by popping the back stack. The toolbar views are resolved once, when the object
 * is built, so every later call only changes their text, tag, alpha, enabled state or visibility.
 * `sendResultToParent` wraps the result and hands it to `popBackStackFragment`. That method either
 * finishes the activity or pops one entry, forwards the result, and asks the new top fragment to
 * reconfigure this container.
 */
package com.zoho.creator.ui.report.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.actions.ui.ReportActionFragmentContainerHelper

/**
 * Binds the report action container to the toolbar of the host activity. The toolbar views are
 * looked up once, at construction. A [screen] holding its own toolbar (a dialog) is bound instead,
 * with the [fragmentManager] of its screens.
 */
open class ReportActionFragmentToActivityContainerDefaultImpl(private val mActivity: ZCBaseActivity, private val screen: View? = null,
                                                              fragmentManager: FragmentManager? = null) : ReportActionFragmentContainerHelper {
    /**
     * Starts as the activity's manager and is replaced in the init block when a manager is passed
     * in.
     */
    private var supportFragmentManager: FragmentManager = mActivity.supportFragmentManager

    private lateinit var doneActionLayout: RelativeLayout
    private lateinit var doneText: ZCCustomTextView
    private lateinit var cancelActionLayout: RelativeLayout
    private lateinit var cancelTextView: ZCCustomTextView
    private lateinit var titleTextView: ZCCustomTextView

    init {
        // Property initializers above run first, so the view lookup happens before the manager
        // swap; all lateinit views are assigned here, before any override can touch them.
        init()
        fragmentManager?.let { supportFragmentManager = it }
    }

    private fun init() {
        // The activity toolbar is used when `screen` is null or has no view with this id.
        val actionBarLay = screen?.findViewById(R.id.activityToolBar) ?: mActivity.findViewById<CustomSupportToolbar>(R.id.activityToolBar)
        titleTextView = actionBarLay.findViewById(R.id.actionBarTitle)
        doneActionLayout = actionBarLay.findViewById(R.id.doneActionLayout)
        cancelActionLayout = actionBarLay.findViewById(R.id.backCancelActionLayout)
        doneText = actionBarLay.findViewById(R.id.doneActionTextView)

        cancelTextView = actionBarLay.findViewById(R.id.backCancelActionTextView)
    }

    /**
     * Text and tag change only for types 1 to 3; any other value leaves them as they were but
     * still applies the enabled state.
     */
    override fun setPositiveButtonAction(buttonType: Int, doneIsEnabled: Boolean) {
        // 1: apply, 2: clear, 3: done
        when (buttonType) {
            1 -> {
                ZCBaseUtil.setTextAllCaps(doneText, mActivity.resources.getString(R.string.searchfilterhistory_label_apply), true)
                doneText.tag ="Apply"
            }

            2 -> {
                ZCBaseUtil.setTextAllCaps(doneText, mActivity.resources.getString(R.string.ui_label_clear), true)
                doneText.tag ="Clear"
            }

            3 -> {
                ZCBaseUtil.setTextAllCaps(doneText, mActivity.resources.getString(R.string.ui_label_done), true)
                doneText.tag ="DoneAction"
            }
        }
        
        // A disabled button is dimmed to 0.4 alpha and also stops taking clicks.
        if (doneIsEnabled) {
            doneActionLayout.alpha = 1f
            doneActionLayout.isEnabled = true
        } else {
            doneActionLayout.alpha = 0.4f
            doneActionLayout.isEnabled = false
        }
    }

    /**
     * Types other than 1 and 2 keep the current icon text; the enabled state is applied either
     * way.
     */
    override fun setNegativeButtonAction(buttonType: Int, cancelIsEnabled: Boolean) {
        // 1: cancel, 2: back
        when(buttonType){
            1-> cancelTextView.text = mActivity.resources.getString(R.string.icon_close)
            2-> cancelTextView.text = mActivity.resources.getString(R.string.icon_backarrow)
        }
        if (cancelIsEnabled) {
            cancelActionLayout.alpha = 1f
            cancelActionLayout.isEnabled = true
        } else {
            cancelActionLayout.alpha = 0.4f
            cancelActionLayout.isEnabled = false
        }
    }

    override fun setTitle(titleText: String?) {
        titleTextView.text = titleText
    }

    /**
     * Any `viewMode` other than 1 or 2 is ignored.
     */
    override fun setVisibility(viewMode: Int, visibility: Int) {
        // 1: done layout, 2: cancel layout
        when(viewMode){
            1-> doneActionLayout.visibility = visibility
            2-> cancelActionLayout.visibility = visibility
        }

    }

    /**
     * Runs the click listener already attached to the layout, so the effect depends on whoever set
     * that listener; other values do nothing.
     */
    override fun doButtonClick(buttonType: Int) {
        // 1: done layout, 2: cancel layout
        when(buttonType) {
            1 -> doneActionLayout.callOnClick()
            2 -> cancelActionLayout.callOnClick()
        }
    }

    override fun setConfigToDialog(dialog: AlertDialog) {
    }

    override fun sendResultToParent(
        fragment: Fragment?,
        resultCode: Int,
        data: Intent?,
    ) {
        // Only the intent's extras are kept; a null intent gives null extras.
        popBackStackFragment(fragment, ReportActionFragmentContainerHelper.ResultHolder(resultCode, data?.extras))
    }

    /**
     * An empty back stack means the fragment in `fragment_place` is on top. Otherwise the top
     * entry's name is used as a fragment tag, which finds a fragment only if it was added with a
     * tag equal to its back stack name.
     */
    fun getCurrentFragmentAtTopOfStack(): Fragment? {
        if (supportFragmentManager.backStackEntryCount == 0) {
            return supportFragmentManager.findFragmentById(R.id.fragment_place)
        }
        val tag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
        return supportFragmentManager.findFragmentByTag(tag)
    }

    open fun popBackStackFragment(fragment: Fragment?, resultHolder: ReportActionFragmentContainerHelper.ResultHolder?) {
        // With one entry or none, for example a count of 1, the activity finishes and only the
        // result code is set, so the extras are dropped. With a count of 3, one entry is popped,
        // leaving 2.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            if (resultHolder != null) {
                mActivity.setResult(resultHolder.resultCode)
            }
            mActivity.finish()
        } else {
            // The pop runs at once, so the lookup below already sees the new top fragment.
            supportFragmentManager.popBackStackImmediate()
            ReportActionFragmentContainerHelper.sendResultToParentFragment(fragment, resultHolder)
            val currentFragmentAtTopOfStack = getCurrentFragmentAtTopOfStack()
            // A top fragment that does not implement the listener leaves the toolbar as it is.
            val listener = currentFragmentAtTopOfStack as? ReportActionFragmentContainerHelper.ActionFragmentListener
            listener?.updateContainerConfiguration()
        }
    }
}
