/*
 * Defines the shared base for section-list screen layouts: subclasses build the UI, receive
 * section data and route component loads, errors and back presses, while the base keeps the
 * toolbar and a default handler. A caller passes the toolbar to configureToolbar before
 * resetActionBarTitle can affect anything, since the reset works only through views cached there.
 * handleError and offline-entry updates flow through DefaultSectionListLayoutHandler unless a
 * subclass hook takes over. Offline entry updates come back from that handler through
 * DefaultUIHandlerCallback into onOfflineEntryDataUpdate.
 */
package com.zoho.creator.a.sectionlist

import android.content.Context
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.RelativeLayout
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

abstract class SectionListLayoutConstructor(
    protected val activity: ZCBaseActivity,
    protected val viewModel: ApplicationDashboardViewModel,
) {

    /**
     * Subclasses can read the toolbar, but only configureToolbar assigns it, so it stays null
     * until a toolbar has been supplied.
     */
    protected var mToolbar: CustomSupportToolbar? = null
        private set

    /**
     * Caches the toolbar's child views so they are looked up once per configureToolbar call; it is
     * null whenever the toolbar is null.
     */
    private var toolbarViewHolder: ToolBarViewHolder? = null

    private class ToolBarViewHolder(toolbar: CustomSupportToolbar) {
        val titleTextView: ZCCustomTextView? = toolbar.findViewById(R.id.actionBarTitle)
        val dropDownTextView: ZCCustomTextView? = toolbar.findViewById(R.id.dropdown)
        val actionBarTitleRecordSummarySecondaryParentLayout: View? = toolbar.findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout)
        val secondaryTextView: ZCCustomTextView? = toolbar.findViewById(R.id.actionBarSecondaryTitleView)
    }

    /**
     * True when any one of the three app-type checks holds; the settings and notification checks
     * below evaluate exactly the same condition.
     */
    fun isShowOfflineLayout(context: Context): Boolean {
        return viewModel.isSingleCreatorWorkApp || ZCBaseUtil.isCustomerPortalApp(context) ||
                ZCBaseUtil.isIndividualMobileCreatorApp(context)
    }

    protected fun isShowSettingsLayout(context: Context): Boolean {
        return viewModel.isSingleCreatorWorkApp || ZCBaseUtil.isCustomerPortalApp(context) ||
                ZCBaseUtil.isIndividualMobileCreatorApp(context)
    }

    protected fun isShowNotificationLayout(context: Context): Boolean {
        return viewModel.isSingleCreatorWorkApp || ZCBaseUtil.isCustomerPortalApp(context) ||
                ZCBaseUtil.isIndividualMobileCreatorApp(context)
    }

    abstract fun constructLayoutUI()

    fun initDefaultHandler() {
        defaultUIHandler.initUIObjects()
    }

    /**
     * Passing null clears both the toolbar and the cached views and returns false without calling
     * the subclass hook; otherwise the result is whatever internalConfigureToolbar returns.
     */
    fun configureToolbar(toolbar: CustomSupportToolbar?): Boolean {
        mToolbar = toolbar
        if (toolbar != null) {
            toolbarViewHolder = ToolBarViewHolder(toolbar)
            return internalConfigureToolbar(toolbar)
        } else {
            toolbarViewHolder = null
            return false
        }
    }

    protected open fun internalConfigureToolbar(toolbar: CustomSupportToolbar): Boolean {
        return false
    }

    /**
     * A subclass hook that returns true consumes the error, and only a false result lets the
     * default handler show it.
     */
    fun handleError(errorData: ErrorData) {
        if (!internalHandleError(errorData)) {
            defaultUIHandler.handleError(errorData)
        }
    }

    protected open fun internalHandleError(errorData: ErrorData): Boolean {
        return false
    }

    protected fun configureOfflineEntriesLayout(relativeLayout: RelativeLayout) {
        defaultUIHandler.configureOfflineEntriesLayout(relativeLayout)
    }

    protected open fun onOfflineEntryDataUpdate(dataModel: ApplicationDashboardViewModel.OfflineEntryDataModel?) {

    }

    open fun onToggleOfflineAndOnlineSectionList(isNetworkAvailable: Boolean) {

    }

    abstract fun setOrRefreshData(sectionList: List<ZCSection>, isFullRefresh: Boolean)

    abstract fun loadComponent(zcComponent: ZCComponent, saveWindow: Boolean)

    abstract fun interceptBackPress(): Boolean

    /**
     * Does nothing until configureToolbar has cached a toolbar. Any view missing from the toolbar
     * layout is skipped individually.
     */
    fun resetActionBarTitle() {
        toolbarViewHolder?.actionBarTitleRecordSummarySecondaryParentLayout?.visibility = View.GONE
        toolbarViewHolder?.secondaryTextView?.visibility = View.GONE

        toolbarViewHolder?.dropDownTextView?.let {
            // The dropdown is recoloured to the theme title colour before being hidden, so it
            // starts themed if shown again.
            it.setTextColor(Color.parseColor(ZCTheme.titleTextColor))
            it.visibility = View.GONE
        }

        toolbarViewHolder?.titleTextView?.let {
            // Removes any click handler and compound drawables left on the title, then sets
            // horizontal scrolling and resets the scroll offset to zero so a long title starts at
            // its beginning.
            it.setOnClickListener(null)
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            it.setHorizontallyScrolling(true)
            it.scrollX = 0
            it.movementMethod = ScrollingMovementMethod.getInstance()
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(activity)
            // The last flag is true only when there is no network, so the title styling reflects
            // offline state.
            ZCBaseUtil.setTitleTextViewPropertiesFromTheme(it, true, null, false, !isNetworkAvailable)
        }
    }

    open fun getEnvironmentConfigureLayout(): EnvironmentConfigureLayout? {
        return null
    }

    /**
     * Created during construction with an inner callback, so the default handler can reach this
     * instance's onOfflineEntryDataUpdate.
     */
    private val defaultUIHandler = DefaultSectionListLayoutHandler(activity, viewModel, DefaultUIHandlerCallback())

    inner class DefaultUIHandlerCallback {
        fun sendOfflineEntryDataUpdateCallback(dataModel: ApplicationDashboardViewModel.OfflineEntryDataModel) {
            this@SectionListLayoutConstructor.onOfflineEntryDataUpdate(dataModel)
        }
    }
}
