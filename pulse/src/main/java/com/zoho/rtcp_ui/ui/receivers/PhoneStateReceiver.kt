/*
 * Listens for phone-state broadcasts and runs the supplied disconnect callback only when the state
 * extra equals EXTRA_STATE_OFFHOOK; a null intent or any other state does nothing.
 */
package com.zoho.rtcp_ui.ui.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

class PhoneStateReceiver(
    private val disconnectMeeting: () -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.getStringExtra(TelephonyManager.EXTRA_STATE)==TelephonyManager.EXTRA_STATE_OFFHOOK){
          disconnectMeeting()
      }
    }

}
