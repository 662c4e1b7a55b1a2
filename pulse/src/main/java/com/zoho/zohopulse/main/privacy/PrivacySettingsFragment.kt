/*
 * Builds the privacy settings screen from the app's shared preferences and saves each switch
 * change straight back to them. `onCreateView` reads the stored app-lock type into the binding and
 * wires four switches through `bindSwitch`, each tied to its own preference key. Closing the
 * account goes through a yes/no dialog and then a network call; only a "success" reply finishes
 * the hosting activity.
 */
package com.zoho.zohopulse.main.privacy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.callback.AlertDialogCallback
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PreferenceUtils
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.databinding.FragmentPrivacySettingsBinding
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Privacy settings (opened from the home's drawer): the app lock in use, the copy, usage and
 * crash-report switches, the terms of service, and closing the account.
 */
class PrivacySettingsFragment : Fragment() {
    /**
     * Assigned only in `onCreateView`, so reading it before the view exists throws.
     */
    lateinit var binding: FragmentPrivacySettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_privacy_settings, container, false)
        val prefs = PreferenceUtils.getAppPreference()
        // Maps the stored lock type to a tri-state: "PIN" gives true, "PASSWORD" gives false, and
        // a missing key or any other value gives null, which the layout can treat as "no app
        // lock".
        binding.isPin = when (prefs.getString(PreferenceConstants.APP_LOCK_TYPE_PREFS, null)) {
            "PIN" -> true
            "PASSWORD" -> false
            else -> null
        }
        // Every one of these switches reads as on when its key has never been written, because
        // `bindSwitch` defaults to true.
        bindSwitch(binding.textCopySwitch, PreferenceConstants.ALLOW_TEXT_COPY_PREFS)
        bindSwitch(binding.shareUsageStatSwitch, PreferenceConstants.SHARE_USAGE_PREFS)
        bindSwitch(binding.crashReportSwitch, PreferenceConstants.CRASH_REPORT_PREFS)
        bindSwitch(binding.includeEmailSwitch, PreferenceConstants.INCLUDE_EMAIL_PREFS)
        binding.termsOfService.setOnClickListener { startActivity(Intent(requireContext(), TermsOfServiceMHC::class.java)) }
        binding.backBtn.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.closeAccount.setOnClickListener { confirmCloseAccount() }
        // Applies `isPin` to the views now rather than on the next frame, so the returned view
        // already shows the lock type.
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * Shows the stored value of `key` on `switch` and persists every later toggle with `apply()`,
     * which writes in the background.
     */
    private fun bindSwitch(switch: Switch, key: String) {
        val prefs = PreferenceUtils.getAppPreference()
        // The checked state is set before the listener is attached, so showing the initial value
        // (for example the default true) does not write it back into the preferences.
        switch.isChecked = prefs.getBoolean(key, true)
        switch.setOnCheckedChangeListener { _, checked -> prefs.edit().putBoolean(key, checked).apply() }
    }

    /**
     * Asks for confirmation first; the close request is sent only from the positive button, and
     * the negative button does nothing.
     */
    private fun confirmCloseAccount() {
        CommonUtils.showAlertDialog(requireContext(), getString(R.string.close_account_confirm), null, getString(R.string.yes),
            getString(R.string.no), true, object : AlertDialogCallback {
                override fun positiveCallback() {
                    APIClient.getRetrofit().create(ApiInterface::class.java).closeAccount(AppController.getInstance().scopeID)
                        .enqueue(object : Callback<GeneralResultParser> {
                            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) {
                                // A missing body gives a null reply, which falls through to the
                                // error branch just like any non-"success" result.
                                val reply = response.body()?.reply
                                if (reply?.result == "success") {
                                    CommonUtilUI.showToast(getString(R.string.account_closed))
                                    activity?.finish()
                                } else APIErrorHandler(requireContext()).handleErrorAndShowMessage(UtilityFunctions.convertModelJsonObject(reply))
                            }

                            // A network failure is only logged; the user sees no message and the
                            // screen stays open.
                            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
                        })
                }

                override fun negativeCallback() {}
            })
    }
}
