/*
 * Hosts the tablet's search, filter, sort and group screens in a dialog sized to four fifths of
 * the screen. onViewCreated builds a DialogContainerHelper and hands it to every child fragment as
 * it attaches. It then puts the first screen in without a back-stack entry, while screens opened
 * from that screen are added on the back stack. Done and cancel go to the screen on top.
 * popBackStackFragment either pops a stacked screen and sends its result, or, with the back stack
 * empty, dismisses the dialog and sends the result from the dialog itself.
 */
package com.zoho.creator.ui.report.listreport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.report.base.ReportActionFragmentToActivityContainerDefaultImpl
import com.zoho.creator.ui.report.base.actions.ui.ApplyFilterCriteriaFragment
import com.zoho.creator.ui.report.base.actions.ui.ApplyGroupOrSortCriteriaFragment
import com.zoho.creator.ui.report.base.actions.ui.ApplySearchCriteriaFragment
import com.zoho.creator.ui.report.base.actions.ui.ReportActionFragmentContainerHelper
import com.zoho.creator.ui.report.base.actions.ui.ReportActionFragmentContainerHelper.ActionFragmentListener
import com.zoho.creator.ui.report.base.actions.ui.ReportActionFragmentContainerHelper.ResultHolder
import com.zoho.creator.ui.report.base.actions.ui.SearchConditionSelectFragment

/**
 * A table report's search, filter, sort or group screen (argument ZC_ACTION_TYPE) in a dialog, the
 * tablet's form of the report action screens: the toolbar's cancel and done act on the screen on
 * top, screens opened from it stack inside the dialog, and the first screen's result goes to the
 * target fragment (the report, which reloads on OK).
 */
class TabletReportActionsDialogFragment : AppCompatDialogFragment() {

    private lateinit var containerHelper: DialogContainerHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_report_action_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerHelper = DialogContainerHelper(requireActivity() as ZCBaseActivity, view)
        // Registered before any child is added, so the first screen, stacked screens and screens
        // restored after recreation all get the helper.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? ActionFragmentListener)?.setFragmentContainerHelper(containerHelper)
        }
        view.findViewById<View>(R.id.doneActionLayout).setOnClickListener {
            // Done is ignored while its text is disabled.
            if (view.findViewById<View>(R.id.doneActionTextView).isEnabled) onButtonClick(1)
        }
        view.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onButtonClick(2) }
        if (savedInstanceState != null) {
            // After recreation the child fragment manager restores the screens; adding the first
            // one again would put in a second copy.
            return
        }
        // The argument must be set; any type other than SEARCH or FILTER opens the group or sort
        // screen.
        val actionType = requireArguments().getSerializable("ZC_ACTION_TYPE") as ZCActionType
        val screen = when (actionType) {
            ZCActionType.SEARCH -> ApplySearchCriteriaFragment()
            ZCActionType.FILTER -> ApplyFilterCriteriaFragment()
            else -> ApplyGroupOrSortCriteriaFragment()
        }
        screen.arguments = Bundle().apply { putSerializable("actionType", actionType) }
        // Not put on the back stack: a back stack with zero entries means this first screen is on
        // top, which is how popBackStackFragment knows to close the dialog.
        childFragmentManager.beginTransaction().replace(R.id.fragment_place, screen).commitNow()
    }

    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        // Set in onStart, once the dialog's window exists: on a 1280 by 800 screen the dialog is
        // 1024 by 640.
        dialog?.window?.setLayout(metrics.widthPixels * 4 / 5, metrics.heightPixels * 4 / 5)
    }

    /** Done (1) or cancel (2) on the screen on top: its result, then it closes. */
    private fun onButtonClick(buttonId: Int) {
        val top = containerHelper.getCurrentFragmentAtTopOfStack()
        val screen = top as? ActionFragmentListener
        // A screen that consumes the click stays open, and nothing is sent.
        if (screen?.onInterceptButtonClick(buttonId) == true) {
            return
        }
        val result = if (buttonId == 1) screen?.onPositiveButtonClicked() else screen?.onNegativeButtonClicked()
        // A top fragment that is not an ActionFragmentListener is closed with a null result.
        containerHelper.popBackStackFragment(top, result)
    }

    /** The report action container in this dialog: screens open inside it, and closing the first closes the dialog. */
    private inner class DialogContainerHelper(activity: ZCBaseActivity, view: View) :
        ReportActionFragmentToActivityContainerDefaultImpl(activity, view, childFragmentManager) {

        /**
         * Always handled here (returns true), so the new screen stacks inside the dialog; the
         * requesting screen becomes its target, with the request code, for the result.
         */
        override fun handleOpenScreenReportAction(fragment: Fragment, id: Int, bundle: Bundle, requestCode: Int): Boolean {
            // 1: a column's search condition, 2: a composite field's sub-fields.
            val screen = if (id == 1) SearchConditionSelectFragment() else ApplySearchCriteriaFragment()
            screen.arguments = bundle
            @Suppress("DEPRECATION")
            screen.setTargetFragment(fragment, requestCode)
            // Tagged by depth: the first stacked screen is report_action_screen_0, the next
            // report_action_screen_1.
            val tag = "report_action_screen_" + childFragmentManager.backStackEntryCount
            childFragmentManager.beginTransaction().add(R.id.fragment_place, screen, tag).addToBackStack(tag).commit()
            return true
        }

        override fun popBackStackFragment(fragment: Fragment?, resultHolder: ResultHolder?) {
            if (childFragmentManager.backStackEntryCount > 0) {
                // Popped at once, so the screen now on top is the one updateContainerConfiguration
                // reaches.
                childFragmentManager.popBackStackImmediate()
                ReportActionFragmentContainerHelper.sendResultToParentFragment(fragment, resultHolder)
                (getCurrentFragmentAtTopOfStack() as? ActionFragmentListener)?.updateContainerConfiguration()
                return
            }
            // With the back stack empty, the first screen has closed, so the dialog goes and its
            // target fragment takes the result.
            dismiss()
            ReportActionFragmentContainerHelper.sendResultToParentFragment(this@TabletReportActionsDialogFragment, resultHolder)
        }
    }
}
