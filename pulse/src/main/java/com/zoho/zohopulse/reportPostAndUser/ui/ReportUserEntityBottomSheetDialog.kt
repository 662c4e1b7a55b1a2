/*
 * Shows a bottom sheet where the user writes a report about a user, comment, answer or post, and
 * passes item id, type and text through a fragment-scoped ReportEntityViewModel bound to the
 * layout. onCreateView binds the layout and view model. onViewCreated then calls observe, which
 * reads the "itemId" and "type" arguments into the view model, picks the title and hint for that
 * type, and subscribes to three LiveData events. An error event shows a toast and closes the
 * sheet. A success event hides the keyboard and, 100 ms later, closes the sheet and shows a
 * snackbar on the parent activity. A cancel event asks for confirmation only when text has been
 * typed.
 */
package com.zoho.zohopulse.reportPostAndUser.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.callback.AlertDialogCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.databinding.ReportEntityBottomsheetBinding
import com.zoho.zohopulse.volley.AppController

class ReportUserEntityBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; touching it before that, for example in onPause of a never-created
     * view, throws UninitializedPropertyAccessException.
     */
    internal lateinit var mDataBinding: ReportEntityBottomsheetBinding
    private lateinit var viewModel: ReportEntityViewModel

    companion object {
        fun newInstance(): ReportUserEntityBottomSheetDialog {
            return ReportUserEntityBottomSheetDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mDataBinding = ReportEntityBottomsheetBinding.bind(
            inflater.inflate(
                R.layout.report_entity_bottomsheet, container, false
            )
        )

        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        viewModel = ViewModelProvider(this).get(ReportEntityViewModel::class.java)
        mDataBinding.viewModel = viewModel
        // Lets LiveData expressions in the layout refresh views as values change.
        mDataBinding.lifecycleOwner = this

        return mDataBinding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the title and hint match the report type before the sheet is shown.
        observe()
        // Opens the sheet fully expanded instead of at its peek height; the requestLayout on the
        // sheet's grandparent makes the container lay out again with that state.
        dialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = d.behavior
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.parent.parent.requestLayout()
            }
        }

        CommonUtilUI.showOnlyKeyboard(activity, mDataBinding.reportMsg)

        // Keeps the sheet from taking the touch while the message field is scrolled
        mDataBinding.reportMsg.setOnTouchListener { v, event ->
            if (v.id == mDataBinding.reportMsg.id) {
                // The flag is set on every touch in the field and cleared only on ACTION_UP, so
                // drags inside the field scroll the text instead of moving the sheet.
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the event to the field itself, so cursor placement and
            // scrolling still work.
            false
        }
    }

    private fun observe() {
        try {
            arguments?.let { argument ->
                viewModel.itemID.value = argument.getString("itemId", "")
                viewModel.type.value = argument.getString("type", "")
            }
            when {
                // String?.equals accepts a null receiver, so a null type also reaches the else
                // branch; any value other than the three named entity names gets the post title
                // and hint.
                viewModel.type.value.equals(StringConstants.ReportEntityType.USERS.entityName) -> {
                    mDataBinding.reportTitle.setText(R.string.report_user)
                    mDataBinding.reportMsg.setHint(R.string.describe_profile)
                }
                viewModel.type.value.equals(StringConstants.ReportEntityType.COMMENT.entityName) -> {
                    mDataBinding.reportTitle.setText(R.string.report_comment)
                    mDataBinding.reportMsg.setHint(R.string.describe_comment)
                }

                viewModel.type.value.equals(StringConstants.ReportEntityType.ANSWER.entityName) -> {
                    mDataBinding.reportTitle.setText(R.string.report_answer)
                    mDataBinding.reportMsg.setHint(R.string.describe_answer)
                }
                else -> {
                    mDataBinding.reportTitle.setText(R.string.report_post)
                    mDataBinding.reportMsg.setHint(R.string.describe_post)
                }
            }

            // Every error value gets the same generic message, and the sheet closes, so the typed
            // text is discarded.
            viewModel.somethingWentWrongError.observe(viewLifecycleOwner, { error ->
                Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                dismiss()
            })
            viewModel.reportedSuccessFully.observe(viewLifecycleOwner, {
                // When the context is not a ParentActivity nothing happens, and the sheet stays
                // open after a successful report.
                if (null != context && context is ParentActivity) {
                    CommonUtilUI.hideKeyboardUsingView((context as ParentActivity?)!!, mDataBinding.reportMsg)
                    val handler = Handler()
                    // The 100 ms delay follows hiding the keyboard; the snackbar text is chosen
                    // with the same type mapping as the title, so an unknown type reports a post.
                    handler.postDelayed({
                        (context as ParentActivity).runOnUiThread {
                            dismiss()
                            (context as ParentActivity).toastMsgSnackBar(context,
                                (if (viewModel.type.value.equals(StringConstants.ReportEntityType.USERS.entityName)) AppController.getInstance().getString(
                                    R.string.reported_success_prof
                                )
                                else if (viewModel.type.value.equals(StringConstants.ReportEntityType.COMMENT.entityName)) AppController.getInstance().getString(
                                    R.string.reported_success_comment
                                )
                                else if (viewModel.type.value.equals(StringConstants.ReportEntityType.ANSWER.entityName)) AppController.getInstance().getString(
                                    R.string.reported_success_answer
                                ) else AppController.getInstance().getString(
                                    R.string.reported_success_post
                                )).toString(),
                                (context as ParentActivity).parentContainer,
                                R.color.unpin_post_snack_bar_bg,
                                R.color.pin_post_snack_bar_txt, -1)
                        }
                    }, 100)
                }
            })
            viewModel.onCanceled.observe(viewLifecycleOwner, {
                // A non-empty message needs confirmation before it is thrown away; "No" keeps the
                // sheet and its text, while an empty field closes at once.
                if (mDataBinding.reportMsg.text?.length!! > 0) {
                    CommonUtils.showAlertDialog(context, getString(R.string.back_press_alert_msg), getString(R.string.empty), getString(R.string.yes), getString(R.string.no), false, object : AlertDialogCallback {
                        override fun positiveCallback() {
                            CommonUtilUI.hideKeyboardUsingView((context as ParentActivity?)!!, mDataBinding.reportMsg)
                            dismiss()
                        }

                        override fun negativeCallback() {}
                    })
                } else {
                    CommonUtilUI.hideKeyboardUsingView((context as ParentActivity?)!!, mDataBinding.reportMsg)
                    dismiss()
                }
            })


        } catch (e: Exception) {
            // Only exceptions raised while reading arguments, setting texts or registering
            // observers are caught here; code inside the observers runs later, outside this block.
            PrintStackTrack.printStackTrack(e)
        }
    }

    override fun onPause() {
        // Focus is moved to the message field first so the keyboard can be hidden through its
        // window token before the fragment pauses.
        mDataBinding.reportMsg.requestFocus()
        CommonUtilUI.hideKeyboardInAndroidFragment(mDataBinding.reportMsg)
        super.onPause()
    }

    /**
     * Applies the app's bottom-sheet dialog style to the dialog this fragment creates.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
