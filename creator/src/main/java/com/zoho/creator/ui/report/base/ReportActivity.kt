/*
 * Hosts a report. It picks the theme, resolves which component to show, binds the toolbar and
 * environment layout to the app's view model, and places a `ReportFragment` in `fragment_place`.
 * That fragment is placed on first creation and again after every demo-user refresh that ends in
 * success or error. Each attached fragment that implements the container listener receives the one
 * shared container. Back presses and some permission results go to the fragment in
 * `fragment_place` first.
 */
package com.zoho.creator.ui.report.base

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.report.base.container.ReportFragmentContainerDefaultImplForActivity

class ReportActivity : ZCBaseActivity() {

    /**
     * Created with the activity and handed to every fragment that attaches.
     */
    private val fragmentContainerImpl = ReportFragmentContainerDefaultImplForActivity(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val zohoCreator = ZOHOCreator
        val currentApplication = zohoCreator.getCurrentApplication()
        // The theme comes from the current application's theme colour and is chosen before the
        // layout is set.
        if (currentApplication != null) {
            ZCBaseUtil.setTheme(currentApplication.getThemeColor(), this)
        } else {
            ZCBaseUtil.setTheme(1, this)
        }
        setContentView(R.layout.activity_report)
        // When this returns true, `onCreate` stops right after the layout is set, and no toolbar,
        // observer or fragment is set up.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        // A notification launch saves the current objects, then replaces the current app and
        // component with those in the intent; `onDestroy` always calls the matching reset.
        if (getIntent().getBooleanExtra("IS_FROM_FILES_DOWNLOADING_NOTIFICATION", false)) {
            storeOldZCObjects()
            zohoCreator.setCurrentApplication(getIntent().getParcelableExtra("ZC_APPLICATION"))
            zohoCreator.setCurrentComponent(getIntent().getParcelableExtra("ZC_COMPONENT"))
        }
        // The component comes from the `ZCCOMPONENT` extra, then from the current component. If
        // both are missing, the method returns and the screen is left with no fragment.
        val zcComponent = getIntent().getParcelableExtra<ZCComponent>("ZCCOMPONENT") ?: zohoCreator.getCurrentComponent() ?: return
        val zcApp = zcComponent.getZCApp()
        val parentLayout: View = findViewById(R.id.report_activity_parent_layout)
        val startScreenToolbar = findViewById<Toolbar>(R.id.toolBarStartScreen)
        setSupportActionBar(startScreenToolbar)
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            startScreenToolbar,
            1,
            zcComponent.getComponentName()
        )
        setListenerForToolbarButtons(startScreenToolbar)
        val viewModel = ZCAppViewModelStoreOwners.of(this, zcApp).get<ZCAppViewModel>(
            ZCAppViewModel::class.java
        )
        findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout).setViewModel(
            this,
            viewModel
        )
        // The default handler receives every emission. Only success or error triggers a fresh
        // fragment, or finishes the activity if the refresh left no current component.
        viewModel.demoUserChangeRefreshNotifier.observe(this) {
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(
                this,
                parentLayout,
                it
            )
            if (it.status == ResourceStatus.SUCCESS ||
                it.status == ResourceStatus.ERROR
            ) {
                if (ZOHOCreator.getCurrentComponent() == null) {
                    finish()
                    return@observe
                }
                // `commitAllowingStateLoss` lets this replacement run even after the activity
                // state is saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, ReportFragment())
                    .commitAllowingStateLoss()
            }
        }
        // After recreation the fragment manager restores the earlier fragment, so replacing it
        // here would discard it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, ReportFragment())
                .commitAllowingStateLoss()
        }
    }

    /**
     * Restored fragments attach as well, so they get the container again after recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? ZCFragmentListenerForContainer)?.fragmentContainer = fragmentContainerImpl
    }

    fun setListenerForToolbarButtons(startScreenToolbar: Toolbar?) {
        if (startScreenToolbar != null) {
            val backCancelActionLayout = startScreenToolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            // Routing the cancel button through `onBackPressed` gives the fragment the same chance
            // to intercept it.
            backCancelActionLayout.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * The fragment may consume the press; default back handling runs only if there is no fragment
     * or it returns false.
     */
    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_place) as ZCFragment?
        if (fragment == null || !fragment.interceptBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onToggleOfflineAndOnlineMode(isModeChanged: Boolean, isModeSwitched: Boolean) {}
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only codes whose upper 16 bits are zero are forwarded. For example, 5 gives 0 and is
        // passed on, while 0x10005 gives 1 and is not.
        if ((requestCode shr 16 and 0xffff) == 0) {
            val zcFragment =
                supportFragmentManager.findFragmentById(R.id.fragment_place) as ZCFragment?
            zcFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, not only after a notification launch.
        resetOldZCObjects()
    }
}
