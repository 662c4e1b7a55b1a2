/*
 * Callback that records which permission rationale the consent screen should show, merging a
 * pending Bluetooth rationale with any later one into a combined value.
 */
package com.zoho.rtcp_ui.ui

import android.util.Log

import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

internal class ShowRationaleHandler(private val consentScreenViewModel: ConsentScreenViewModel) :
    (PermissionsRationale) -> Unit {
    override fun invoke(rationale: PermissionsRationale) {
        // A NONE arriving while BLUETOOTH is shown is ignored. Any other value arriving while
        // BLUETOOTH is shown becomes COMBINED, so BLUETOOTH followed by BLUETOOTH also yields
        // COMBINED.
        if (!(consentScreenViewModel.showRationale.value == PermissionsRationale.BLUETOOTH && rationale == PermissionsRationale.NONE)) {

            if (consentScreenViewModel.showRationale.value == PermissionsRationale.BLUETOOTH) consentScreenViewModel.showRationale.value =
                PermissionsRationale.COMBINED
            else consentScreenViewModel.showRationale.value = rationale
            Log.d("permission", "show rationale $rationale")
        }
    }
}
