/*
 * A lollipin AppLockActivity subclass that stores the failed-attempt count in default
 * SharedPreferences under "PASSCODE_ATTEMPTS", so the count survives the activity being recreated.
 * onCreate restores the count, onPinFailure saves it or signs the user out, and onPinSuccess
 * resets it. The forgot-passcode dialog either clears the passcode or signs the user out.
 */
package com.zoho.creator.a

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

class CustomPinActivity : AppLockActivity() {


    /**
     * Assigned first thing in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Read before super.onCreate, so mAttempts already holds the stored count while the base
        // class sets itself up; a missing key gives 0.
        mAttempts = prefs.getInt("PASSCODE_ATTEMPTS", 0)
        super.onCreate(savedInstanceState)
    }

    override fun showForgotDialog() {
        val res = resources
        val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
            this,
            res.getString(R.string.passcodescreen_dialog_title),
            res.getString(R.string.passcodescreen_dialog_content),
            res.getString(R.string.ui_label_ok)
        )
        // -1 is DialogInterface.BUTTON_POSITIVE; the !! throws if the dialog has no positive
        // button.
        val okButton = ZCBaseUtil.getAlertDialogButton(alertDialog, -1)!!
        okButton.setOnClickListener {
            try {
                // With no signed-in user, only the stored passcode is cleared; otherwise the user
                // is signed out.
                if (ZOHOCreator.getZohoUser(false) == null) {
                    mLockManager.appLock.setPasscode(null)
                    alertDialog.dismiss()
                } else {
                    MobileUtil.signOut(this, false, true);
                    alertDialog.dismiss()
                }
            } catch (e: ZCException) {
                // If the user lookup throws, the passcode is still cleared and the lock screen
                // closes.
                mLockManager.appLock.setPasscode(null)
                finish()
                e.printStackTrace()
            }
        }
    }

    override fun onPinFailure(attempts: Int) {
        // Lock type 4: attempts are counted and the user is signed out after five failures
        if (mType == 4) {
            // For example, a count of 5 signs the user out and removes the key, so the next
            // onCreate starts again at 0; a count of 3 is saved and restored next time.
            if (mAttempts >= 5) {
                MobileUtil.signOut(this, false, true)
                prefs.edit().remove("PASSCODE_ATTEMPTS")
                    .apply()
            } else {
                prefs.edit().putInt("PASSCODE_ATTEMPTS", mAttempts)
                    .apply()
            }
        }
    }

    override fun onPinSuccess(attempts: Int) {
        if (mType == 4) {
            // A correct PIN resets the stored count to 0.
            prefs.edit().putInt("PASSCODE_ATTEMPTS", 0)
                .apply()
        }
    }
}
