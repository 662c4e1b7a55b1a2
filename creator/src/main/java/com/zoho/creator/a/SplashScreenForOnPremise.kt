package com.zoho.creator.a

import android.content.Intent
import android.os.Bundle
import com.zoho.creator.ui.base.ZCBaseActivity

/** The splash of an on-premise server's app: this build signs in to the one server its settings name, so it goes on to the splash. */
class SplashScreenForOnPremise : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, SplashScreen::class.java))
        finish()
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, animate: Boolean) {}
}
