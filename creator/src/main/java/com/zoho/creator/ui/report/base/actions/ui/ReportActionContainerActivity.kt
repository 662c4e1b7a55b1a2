/*
 * Hosts one report-action screen, a fragment picked by the intent extra "REPORT_ACTION_SCREEN",
 * and ties the toolbar's done and back/cancel buttons to whichever fragment sits at the top of the
 * container's stack. onCreate builds the container helper before committing that fragment, and
 * onAttachFragment gives the helper to any fragment that implements ActionFragmentListener. A
 * button click first lets the fragment intercept it, then takes the fragment's ResultHolder and
 * pops the fragment with it. The companion method shows a confirmation dialog for clearing search,
 * filter, group or sort criteria.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportActionFragmentToActivityContainerDefaultImpl
import com.zoho.creator.ui.report.base.actions.ui.ReportActionFragmentContainerHelper.ActionFragmentListener

class ReportActionContainerActivity : ZCBaseActivity() {

    private lateinit var fragmentContainerHelperImpl:ReportActionFragmentToActivityContainerDefaultImpl
    private var mToolbar: Toolbar?=null
    private var activityFontScale = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityFontScale = Settings.System.getFloat(contentResolver, Settings.System.FONT_SCALE, 1f)
        val currentView = ZOHOCreator.getCurrentView()
        val isAppLaunchedFromSplashIfAppKilled: Boolean = ZCBaseUtil.startAppFromSplashIfAppKilled(this)
        // If the app had to restart from the splash screen, or no current view is held, onCreate
        // stops here. No layout, toolbar, helper or fragment is set up.
        if (isAppLaunchedFromSplashIfAppKilled || currentView == null) {
            return
        }
        ZCBaseUtil.setTheme(ZCBaseUtil.getThemeColorType(), this)

        setContentView(R.layout.activity_report_action_container)

        mToolbar = findViewById(R.id.activityToolBar)
        setSupportActionBar(mToolbar)
        ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 3, "")
        // Offline mode is only applied here when the current view already shows its offline view.
        if(currentView.isShowingOfflineView()) {
            super.toggleOfflineAndOnlineMode(currentView.isShowingOfflineView(),
                    ZCBaseUtil.isNetworkAvailable(this))
        }
        setListenerForToolbarButtons(mToolbar!!)

        fragmentContainerHelperImpl = ReportActionFragmentToActivityContainerDefaultImpl(this)
        val placeholder = findViewById<FrameLayout>(R.id.fragment_place)
        // A missing or unknown screen name gives null, so nothing is added to the placeholder.
        val fragment = getFragment(intent.getStringExtra("REPORT_ACTION_SCREEN"))
        fragment?.apply {
            supportFragmentManager.beginTransaction().replace(placeholder.id,
                    this, "report_action_container_main_fragment")
                    .commitAllowingStateLoss()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if(fragment is ActionFragmentListener){
            // Fragments restored by super.onCreate can attach before the helper is assigned later
            // in onCreate. This check avoids reading the lateinit field too early, and such
            // fragments get no helper here.
            if(::fragmentContainerHelperImpl.isInitialized) {
                fragment.setFragmentContainerHelper(fragmentContainerHelperImpl)
            }
        }
    }

    /**
     * Maps a screen name to a new fragment. For "REPORT_ACTION_APPLY_CRITERIA" the choice also
     * depends on the "actionType" extra, so SORT and GROUP_BY both give
     * ApplyGroupOrSortCriteriaFragment, while any other type gives null.
     */
    private fun getFragment(fragmentName: String?): Fragment?{
        if(fragmentName == null){
            return null
        }
        val fragment: Fragment? = when(fragmentName){
            "SEARCH_HISTORY" -> SearchHistoryFragment()
            "SEARCH_HISTORY_DETAIL" -> SearchHistoryDetailFragment()
            "SELECT_SEARCH_CONDITION" -> SearchConditionSelectFragment()
            "REPORT_ACTION_APPLY_CRITERIA" ->{
                when(intent.getSerializableExtra("actionType") as ZCActionType){
                    ZCActionType.SEARCH ->{
                        ApplySearchCriteriaFragment()
                    }
                    ZCActionType.FILTER ->{
                        ApplyFilterCriteriaFragment()
                    }
                    ZCActionType.SORT, ZCActionType.GROUP_BY ->{
                        ApplyGroupOrSortCriteriaFragment()
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
        // The whole intent extras bundle becomes the fragment's arguments, so the fragment reads
        // the same keys the activity was started with, such as "actionType".
        fragment?.arguments = intent.extras
        return fragment
    }

    fun setListenerForToolbarButtons(toolbar: Toolbar){
        val doneActionLayout = toolbar.findViewById<View>(R.id.doneActionLayout)
        val backCancelActionLayout = toolbar.findViewById<View>(R.id.backCancelActionLayout)
        val doneTextView = doneActionLayout.findViewById<View>(R.id.doneActionTextView) as ZCCustomTextView
        doneActionLayout.setOnClickListener {
            // A disabled done label makes the whole done area ignore taps.
            if(doneTextView.isEnabled.not()){
                return@setOnClickListener
            }
            // When the top of the stack is null, the else branch still asks the helper to pop,
            // with no result.
            val currentFragment = fragmentContainerHelperImpl.getCurrentFragmentAtTopOfStack()
            val actionFragment = currentFragment as ActionFragmentListener?
            if(actionFragment != null) {
                // 1 = positive (done) button
                if (actionFragment.onInterceptButtonClick(1)) {
                    return@setOnClickListener
                }
                val resultHolder = actionFragment.onPositiveButtonClicked()
                // The ResultHolder from the fragment, which may be null, goes to the helper
                // together with the fragment being popped.
                fragmentContainerHelperImpl.popBackStackFragment(currentFragment, resultHolder)
            } else {
                fragmentContainerHelperImpl.popBackStackFragment(currentFragment, null)
            }
        }
        backCancelActionLayout.setOnClickListener {
            val currentFragment = fragmentContainerHelperImpl.getCurrentFragmentAtTopOfStack()
            val actionFragment = currentFragment as ActionFragmentListener?
            if(actionFragment != null) {
                // 2 = negative (back/cancel) button
                if (actionFragment.onInterceptButtonClick(2)) {
                    return@setOnClickListener
                }
                // The default onNegativeButtonClicked returns null, so a fragment that does not
                // override it pops with no result.
                val resultHolder = actionFragment.onNegativeButtonClicked()
                fragmentContainerHelperImpl.popBackStackFragment(currentFragment, resultHolder)
            } else {
                fragmentContainerHelperImpl.popBackStackFragment(currentFragment, null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When the app's configuration has drifted from the system's, the system configuration is
        // pushed through onConfigurationChanged on each resume.
        if(ZCBaseUtil.isAppConfigurationDifferentFromSystem(this)){
            onConfigurationChanged(android.content.res.Resources.getSystem().getConfiguration())
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailability: Boolean) {
        // Only the status bar is recoloured for the new mode; the network flag is not used here.
        ZCBaseUtil.setStatusBarFromTheme(this, mToolbar, isOfflineMode)
    }

    companion object{
        fun showDialogOnClearCriteria(mActivity: ZCBaseActivity,
                                      helper: ReportActionFragmentContainerHelper?,
                                      actionType: ZCActionType,
                                      successCallback: () -> Unit){
            // Picks the confirmation text by criteria type. For example, SORT uses
            // recordlisting_alert_sortdeleteall, and any type not listed gives null.
            val messageID = when(actionType){
                ZCActionType.SEARCH -> R.string.searchfilterhistory_alert_cancelallsearchonlycriteria
                ZCActionType.FILTER -> R.string.searchfilterhistory_alert_cancelfilteronlycriteria
                ZCActionType.GROUP_BY -> R.string.recordlisting_alert_groupdeleteall
                ZCActionType.SORT -> R.string.recordlisting_alert_sortdeleteall
                else -> null
            }
            // A type without a message gets an empty dialog message, not an exception.
            val message = if(messageID == null) ""else mActivity.resources.getString(messageID)

            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(
                    mActivity, "", message,
                    mActivity.resources.getString(R.string.ui_label_clear))
            // The helper, when present, can apply its own configuration to the dialog before the
            // button is wired.
            helper?.setConfigToDialog(dialog)
            val positiveButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE)
            // This replaces the positive button's listener, so the dialog is dismissed first and
            // successCallback runs only on that button.
            positiveButton.setOnClickListener {
                dialog.dismiss()
                successCallback.invoke()
            }
        }
    }
}
