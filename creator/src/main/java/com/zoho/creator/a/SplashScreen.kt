/*
 * Launcher activity that starts the initial process for a user who is already signed in, or else
 * waits for the sign-in button to present the OAuth account chooser. SplashViewModel does the
 * work: the initial process and the token callback both run with AsyncProperties that name the
 * progress and network-error layouts and a retry function. The view model's zohoUser event
 * triggers openNextScreen unless its screen resource is in error. openNextScreen picks the
 * destination, attaches the user and any stored exception, starts it and finishes the splash.
 * Sign-in margins and layout direction are recomputed on create and on every configuration change.
 */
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
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.AsyncProperties

class SplashScreen : ZCBaseActivity(), OpenUrlInterceptorProvider {
    /**
     * Hidden when the initial process starts and shown again by showAccountChooser.
     */
    private lateinit var signIncontainer: LinearLayout
    private lateinit var progressbarLayout: RelativeLayout
    private var isFromChineseUser: Boolean = false
    lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and setContentView so the views inflate with this theme.
        if (MobileUtil.isBookingsService()) {
            ZCBaseUtil.setTheme(10, this)
        }
        super.onCreate(savedInstanceState)
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        setContentView(R.layout.activity_splash_screen)
        signIncontainer = findViewById(R.id.signin_btn_container)
        progressbarLayout = findViewById(R.id.relativelayout_splashprogress)
        findViewById<View>(R.id.signin_zoho_btn).setOnClickListener { showAccountChooser() }
        handleSignInLayoutOrientation(resources.configuration)
        ZCBaseUtilKt.initViewModel(this, viewModel, findViewById(android.R.id.content), null)
        // The next screen opens once the initial process has posted the user, unless it failed
        // (its error page then shows, with Retry).
        viewModel.zohoUser.observe(this) { event ->
            val user = event.getContentIfNotHandled()
            // The user can be null here, and openNextScreen then adds no ZOHOUSER extra.
            if (viewModel.screenResource.value?.status != ResourceStatus.ERROR) {
                openNextScreen(user)
            }
        }
        // A signed-in user goes straight on; otherwise the sign-in button waits for the user.
        if (savedInstanceState == null && CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this)) {
            // Skipped on recreation (savedInstanceState not null), so a configuration change does
            // not start the initial process a second time.
            signIncontainer.visibility = View.GONE
            viewModel.doInitialProcess(initialProcessProperties())
        }
    }

    /**
     * Builds a new AsyncProperties on each call; retryFun calls back into this function, so each
     * retry gets new properties with the same layout ids.
     */
    private fun initialProcessProperties(): AsyncProperties = viewModel.asyncProperties {
        progressbarId = R.id.relativelayout_splashprogress
        networkErrorId = R.id.relativeLayoutneterrorsplash
        retryFun = { viewModel.doInitialProcess(initialProcessProperties()) }
    }

    /**
     * The multi-app home (or, for an app of its own, that app's dashboard), with what the initial
     * process found. A launcher shortcut's application (APP_OWNER, APP_LINK_NAME and COMP_LINK_NAME)
     * opens in its dashboard instead.
     */
    private fun openNextScreen(zohoUser: ZOHOUser?) {
        val nextIntent: Intent
        val shortcutAppLinkName = intent.getStringExtra("APP_LINK_NAME")
        if (shortcutAppLinkName != null) {
            nextIntent = Intent(this, ApplicationDashboardActivityKt::class.java)
            // The app name falls back to the link name: a shortcut with APP_LINK_NAME "x" and no
            // APP_NAME gives an application named "x". The owner may be null.
            nextIntent.putExtra("ZCAPPLICATION", ZCApplication(intent.getStringExtra("APP_OWNER"), intent.getStringExtra("APP_NAME") ?: shortcutAppLinkName, shortcutAppLinkName, false, null))
            intent.getStringExtra("COMP_LINK_NAME")?.let { nextIntent.putExtra("DEEPLINKING_COMPONENT_LINK_NAME", it) }
            // Only this branch sets the flag, because its application is built from shortcut
            // extras instead of taken from ZOHOCreator.
            nextIntent.putExtra("IS_SECTION_LIST_FETCH_NEEDED", true)
        } else if (ZCreatorApplication.isCodeSignedApp || MobileUtil.isBookingsService() || (MobileUtil.isWorkApp() && viewModel.isSingleCreatorWorkAppFlow)) {
            nextIntent = Intent(this, ApplicationDashboardActivityKt::class.java)
            nextIntent.putExtra("ZCAPPLICATION", ZOHOCreator.getCurrentApplication())
            nextIntent.putExtra("isSingleCreatorWorkApp", MobileUtil.isWorkApp() && viewModel.isSingleCreatorWorkAppFlow)
            nextIntent.putExtra("isBookingsAppLoadedFromCache", viewModel.isBookingsAppLoadedFromCache)
            nextIntent.putExtra("ERROR_MESSAGE_INDIVIDUAL_APP", viewModel.errorMessageForIndividualApp)
        } else {
            nextIntent = Intent(this, ZohoCreatorDashBoardActivity::class.java)
            nextIntent.putExtra("IS_FROM_SDK_UTIL", true)
        }
        // The exception is not put in the intent; it is stored with setUserObject under
        // "SPLASH_EXCEPTION", and only that key travels as the extra.
        viewModel.exceptionToHandle?.let {
            ZCBaseUtil.setUserObject("SPLASH_EXCEPTION", it)
            nextIntent.putExtra("ExceptionToHandle", "SPLASH_EXCEPTION")
        }
        zohoUser?.let { nextIntent.putExtra("ZOHOUSER", it) }
        startActivity(nextIntent)
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleSignInLayoutOrientation(newConfig)
    }

    private fun handleSignInLayoutOrientation(newConfig: Configuration) {
        // Does nothing unless IS_COMPLETE_OAUTH_FLOW is set.
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            val splashIconImageviewParams = findViewById<RelativeLayout>(R.id.splashIconImageviewContainer).layoutParams as RelativeLayout.LayoutParams
            val signInBtnParams = findViewById<LinearLayout>(R.id.signin_btn_container).layoutParams as LinearLayout.LayoutParams
            val textviewParams = findViewById<ZCCustomTextView>(R.id.signin_zoho_btn).layoutParams as ViewGroup.MarginLayoutParams
            // Any orientation other than portrait or landscape leaves these two sets of margins
            // unchanged.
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
            // dpWidth and dpHeight hold pixels, which is enough to compare them. A 1080×2340
            // screen at density 3 takes the else branch: topMargin 30px, leftMargin 9px, vertical
            // layout.
            val dp = resources.displayMetrics.density
            val dpWidth = resources.displayMetrics.widthPixels.toFloat()
            val dpHeight = resources.displayMetrics.heightPixels.toFloat()
            val baihuiContainer = findViewById<LinearLayout>(R.id.sign_in_zoho_baihui_container)
            when {
                dpWidth > dpHeight -> {
                    textviewParams.topMargin = 0
                    textviewParams.leftMargin = (15 * dp).toInt()
                    // marginStart copies leftMargin so the start spacing matches in right-to-left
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
        // Avoids showing the sign-in UI or the chooser once the activity is finishing, for example
        // after openNextScreen.
        if (isFinishing) return
        signIncontainer.visibility = View.VISIBLE
        progressbarLayout.visibility = View.GONE
        val asyncProperties = viewModel.asyncProperties {
            showCrouton = true
            progressbarId = R.id.relativelayout_splashprogress
            networkErrorId = R.id.relativeLayoutneterrorsplash
            finishActivityWhileCancelingErrorReporting = true
            // A retry presents the chooser again with a callback built from this same properties
            // object and reads the auth token again at retry time.
            retryFun = {
                CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this@SplashScreen, viewModel.getOAuthTokenCallback(this@asyncProperties), ZOHOUser.getAuthTokenForOAuth())
            }
        }
        val authTokenForOAuth = ZOHOUser.getAuthTokenForOAuth()
        CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(this, viewModel.getOAuthTokenCallback(asyncProperties), authTokenForOAuth)
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chooser reopens only for request code 5000 with RESULT_OK; any other result is
        // ignored.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            showAccountChooser()
        }
    }

    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        // Each call returns a new interceptor bound to this activity.
        return DeepLinkingOpenUrlInterceptor(this)
    }

    companion object
}
