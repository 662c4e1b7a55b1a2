/*
 * Lets the user award a badge to a member, optionally choosing a group, in a bottom sheet.
 * onCreateView binds the layout to a fragment-scoped RewardUserViewModel. onViewCreated then seeds
 * the view model from the fragment arguments and subscribes to its LiveData events. Those events
 * toggle the group picker, show and hide a progress dialog, show toasts and dismiss the sheet.
 * pDialog is shared state: the badge-click observer creates it and the dismiss-progress observer
 * closes it.
 */
package com.zoho.zohopulse.gamification.giveReward

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.zohopulse.callback.AlertDialogCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.databinding.GiveBadgeBottomsheetBinding

class RewardUserBottomSheetDialog : BottomSheetDialogFragment() {

    lateinit var mDataBinding: GiveBadgeBottomsheetBinding
    private lateinit var viewModel: RewardUserViewModel
    /**
     * Stays null until the first badge click is observed, which is why the dismiss-progress
     * observer checks it before use.
     */
    var pDialog: ProgressDialog? = null

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    companion object {
        fun newInstance() = RewardUserBottomSheetDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back first hides the group selection card if it is open. Only a back press with the card
        // hidden dismisses the sheet. This reads mDataBinding, so it relies on onCreateView having
        // already run.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                if (mDataBinding.selectGroupCard.visibility == View.VISIBLE) {
                    mDataBinding.selectGroupCard.visibility = View.GONE
                } else {
                    dismiss()
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mDataBinding = GiveBadgeBottomsheetBinding.bind(
            inflater.inflate(
                R.layout.give_badge_bottomsheet,
                container,
                false
            )
        )
        // Scoped to this fragment, so the view model lives as long as the fragment and is not
        // shared with other screens.
        viewModel = ViewModelProvider(this).get(RewardUserViewModel::class.java)
        mDataBinding.viewModel = viewModel
        // Lets binding expressions in the layout follow the view model's LiveData as it changes.
        mDataBinding.lifecycleOwner = this
        return mDataBinding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe()
        // Keep the parent from intercepting touches so the message field can scroll
        mDataBinding.addBadgeRewardMsg.setOnTouchListener { pView, event ->
            if (pView.id == mDataBinding.addBadgeRewardMsg.id) {
                pView.parent.requestDisallowInterceptTouchEvent(true)
                // Masking strips pointer-index bits from the action. On ACTION_UP the parent may
                // intercept again, so dragging the sheet works once the gesture ends. Returning
                // false still lets the field handle the event itself.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> pView.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

    /**
     * The whole body runs inside one try. An exception while seeding or subscribing is only
     * logged, and any observers after the failing step are left unregistered.
     */
    private fun observe() = try {
        // Arguments are copied before any observer is registered, and each missing key becomes an
        // empty string. canShowGroupSelection is called only after all four values are set.
        arguments?.let {
            viewModel.userName.value = it.getString("name", "")
            viewModel.userID.value = it.getString("userId", "")
            viewModel.badgeName.value = it.getString("badgeName", "")
            viewModel.badgeID.value = it.getString("badgeId", "")
            // The default hint is replaced only when a non-empty user name was passed in.
            if (viewModel.userName.value?.isNotEmpty() == true) {
                mDataBinding.addBadgeRewardMsg.hint = getString(R.string.type_your_msg)
            }
            viewModel.canShowGroupSelection()
        }

        viewModel.canShowGroupSelection.observe(viewLifecycleOwner, Observer {
            if (it) {
                mDataBinding.groupSelectGroup.visibility = View.VISIBLE
                viewModel.loadGroupAdapter(context, mDataBinding.groupList)
            } else {
                mDataBinding.groupSelectGroup.visibility = View.GONE
            }
        })

        viewModel.onGroupSelected.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The name and id entries of the selected map are turned into text with toString,
                // so an absent key gives the literal text "null".
                mDataBinding.selectGroupText.text = it["name"].toString()
                viewModel.setSelectedPartitionId(it["id"].toString())
                mDataBinding.selectGroupCard.visibility = View.GONE
                CommonUtilUI.hideKeyboardUsingView(
                    activity,
                    mDataBinding.ideaCategorySearchEditText
                )
            }
        })

        viewModel.onGroupSelectClicked.observe(viewLifecycleOwner, Observer {
            if (mDataBinding.selectGroupCard.visibility == View.VISIBLE) {
                mDataBinding.selectGroupCard.visibility = View.GONE
            } else {
                mDataBinding.selectGroupCard.visibility = View.VISIBLE
            }
        })


        viewModel.onBadgeClicked.observe(viewLifecycleOwner, Observer {
            pDialog = CommonUtilUI.showProgressDialog(
                activity,
                null,
                false,
                null,
                getString(R.string.awarding)
            )
            viewModel.getMemberRewardableBadgesList()
        })

        viewModel.onDismissProgress.observe(viewLifecycleOwner, Observer {
            // A progress-dismiss event can arrive before any badge click, when no dialog exists
            // yet.
            if (pDialog != null && pDialog!!.isShowing) {
                pDialog!!.dismiss()
            }
        })

        viewModel.onPartitionClearClicked.observe(viewLifecycleOwner, Observer {
            viewModel.setSelectedPartitionId(null)
            // Clearing resets both the stored partition id and the visible label, so the two stay
            // in step.
            mDataBinding.selectGroupText.text = getText(R.string.select_group)
        })

        viewModel.somethingWentWrongError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
                .show()
            dismiss()
        })

        viewModel.rewardedSuccessFully.observe(viewLifecycleOwner, Observer {
            Toast.makeText(
                context,
                getString(R.string.badge_awarded).replace("$#$", "${viewModel.userName.value}"),
                Toast.LENGTH_LONG
            ).show()
            dismiss()
        })

        viewModel.onCanceled.observe(viewLifecycleOwner, Observer {
            // A typed message must be confirmed before it is discarded: yes dismisses the sheet,
            // and no leaves it open with the text kept. An empty field closes the sheet at once.
            if (mDataBinding.addBadgeRewardMsg.text?.length!! > 0) {
                CommonUtils.showAlertDialog(
                    context,
                    getString(R.string.back_press_alert_msg),
                    getString(R.string.empty),
                    getString(R.string.yes),
                    getString(R.string.no), false,
                    object : AlertDialogCallback {
                        override fun positiveCallback() {
                            dismiss()
                        }

                        override fun negativeCallback() {

                        }
                    }
                )
            } else {
                dismiss()
            }
        })


    } catch (e: Exception) {
        PrintStackTrack.printStackTrack(e)
    }

}
