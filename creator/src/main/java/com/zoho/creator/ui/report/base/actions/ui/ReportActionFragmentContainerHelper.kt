/*
 * Sets the contract between the report-action container and its fragments. The container offers
 * dialog, title, visibility and button operations. Fragments get the helper, report button clicks
 * and return a ResultHolder. The companion method turns a ResultHolder into an onActivityResult
 * call on the fragment's target fragment.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

interface ReportActionFragmentContainerHelper{
    companion object{
        fun sendResultToParentFragment(fragment: Fragment?, resultHolder: ResultHolder?){
            // Nothing is delivered when the fragment or the result is null. A fragment with no
            // target fragment also sends nothing.
            if(fragment == null || resultHolder == null){
                return
            }
            val target = fragment.targetFragment
            if(target != null){
                val dataBundle = resultHolder.data
                // A null data bundle gives a null Intent, so the target receives just the result
                // code.
                val intent = dataBundle?.let {
                    Intent().apply {
                        putExtras(it)
                    }
                }
                target.onActivityResult(fragment.targetRequestCode, resultHolder.resultCode,
                    intent)
            }
        }
    }

    fun setConfigToDialog(dialog: AlertDialog)
    fun setTitle(title: String?)
    fun setVisibility(id: Int, visibility: Int)
    fun setPositiveButtonAction(id: Int, isVisible: Boolean)
    fun setNegativeButtonAction(id: Int, isVisible: Boolean)
    fun doButtonClick(buttonID: Int)
    fun sendResultToParent(fragment: Fragment?, resultCode: Int, data: Intent?)

    /**
     * The default returns false, which leaves opening the screen to the caller.
     */
    fun handleOpenScreenReportAction(fragment: Fragment, id: Int, bundle: Bundle, requestCode:Int):Boolean{
        return false
    }

    interface ActionFragmentListener{
        fun setFragmentContainerHelper(helper: ReportActionFragmentContainerHelper?)
        fun updateContainerConfiguration()

        fun onPositiveButtonClicked(): ResultHolder?
        fun onNegativeButtonClicked(): ResultHolder?{
            return null
        }
        /**
         * Returning true stops the container from calling the positive or negative callback and
         * from popping the fragment. The default false lets the click go on.
         */
        fun onInterceptButtonClick(buttonID: Int): Boolean{
            return false
        }
    }

    class ResultHolder(val resultCode: Int, val data: Bundle?){
        companion object{
            val RESULT_OK = ResultHolder(Activity.RESULT_OK, null)
            private val RESULT_CANCELLED = ResultHolder(Activity.RESULT_CANCELED, null)
        }
    }
}
