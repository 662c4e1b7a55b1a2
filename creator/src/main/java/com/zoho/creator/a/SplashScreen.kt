package com.zoho.creator.a

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.a.deeplinking.DeepLinkingOpenUrlInterceptor
import com.zoho.creator.a.viewmodel.SplashViewModel
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider

class SplashScreen : ZCBaseActivity(), OpenUrlInterceptorProvider {
    private lateinit var signIncontainer: LinearLayout
    private lateinit var progressbarLayout: RelativeLayout
    private var isFromChineseUser: Boolean = false
    lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The Bookings theme is applied before super.onCreate so the base activity is set up with
        // it.
        if (MobileUtil.isBookingsService()) {
            ZCBaseUtil.setTheme(10, this)
        }
        super.onCreate(savedInstanceState)
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleSignInLayoutOrientation(newConfig)
    }

    /**
     * Margins change only in the complete OAuth flow. In portrait, the sign-in button sits higher
     * (50dp) unless isFromChineseUser is set (35dp).
     */
    private fun handleSignInLayoutOrientation(newConfig: Configuration) {
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            val splashIconImageviewParams = findViewById<RelativeLayout>(R.id.splashIconImageviewContainer).layoutParams as RelativeLayout.LayoutParams
            val signInBtnParams = findViewById<LinearLayout>(R.id.signin_btn_container).layoutParams as LinearLayout.LayoutParams
            val textviewParams = findViewById<ZCCustomTextView>(R.id.signin_zoho_btn).layoutParams as ViewGroup.MarginLayoutParams
            when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    splashIconImageviewParams.bottomMargin = 0
                    if (MobileUtil.IS_COMPLETE_OAUTH_FLOW && !isFromChineseUser) {
                        signInBtnParams.bottomMargin = ZCBaseUtil.dp2px(50, this)
                    } else {
                        signInBtnParams.bottomMargin = ZCBaseUtil.dp2px(35, this)
                    }
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    splashIconImageviewParams.bottomMargin = ZCBaseUtil.dp2px(90, this)
                    signInBtnParams.bottomMargin = ZCBaseUtil.dp2px(30, this)
                }
            }
            // Width against height decides the layout here, not newConfig. With density 2.0 in
            // landscape, the left margin is 15 * 2 = 30px.
            val dp = resources.displayMetrics.density
            val dpWidth = resources.displayMetrics.widthPixels.toFloat()
            val dpHeight = resources.displayMetrics.heightPixels.toFloat()
            val baihuiContainer = findViewById<LinearLayout>(R.id.sign_in_zoho_baihui_container)
            when {
                dpWidth > dpHeight -> {
                    textviewParams.topMargin = 0
                    textviewParams.leftMargin = (15 * dp).toInt()
                    // marginStart mirrors leftMargin so the same offset applies in right-to-left
                    // layouts.
                    textviewParams.marginStart = textviewParams.leftMargin
                    baihuiContainer.orientation = LinearLayout.HORIZONTAL
                }
                else -> {
                    textviewParams.topMargin = (10 * dp).toInt()
                    textviewParams.leftMargin = (3 * dp).toInt()
                    textviewParams.marginStart = textviewParams.leftMargin
                    baihuiContainer.orientation = LinearLayout.VERTICAL
                }
            }
        }
    }

    override fun onResume() {
        //disable shake feedback
        intent.putExtra("IS_SHAKE_FEEDBACK_DISABLED", true)
        super.onResume()
    }

    fun showAccountChooser() {
        // An activity that is finishing must not open the chooser or touch its views.
        if (isFinishing) return
        signIncontainer.visibility = View.VISIBLE
        progressbarLayout.visibility = View.GONE
        // The retry repeats the same chooser call, with a callback built from these same
        // properties. Cancelling error reporting finishes the activity.
        val asyncProperties = viewModel.asyncProperties {
            showCrouton = true
            progressbarId = R.id.relativelayout_splashprogress
            networkErrorId = R.id.relativeLayoutneterrorsplash
            finishActivityWhileCancelingErrorReporting = true
            retryFun = {
                CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this@SplashScreen, viewModel.getOAuthTokenCallback(this@asyncProperties), ZOHOUser.getAuthTokenForOAuth())
            }
        }
        val authTokenForOAuth = ZOHOUser.getAuthTokenForOAuth()
        CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this, viewModel.getOAuthTokenCallback(asyncProperties), authTokenForOAuth)
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, animate: Boolean) {

    }

    /**
     * Only request 5000 with RESULT_OK reopens the account chooser. Every other result is left to
     * the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            showAccountChooser()
        }
    }

    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        // A new interceptor bound to this activity is created on each call.
        return DeepLinkingOpenUrlInterceptor(this)
    }

    companion object
}
