package com.zoho.creator.a

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.page.ZMLPageFragment
import com.zoho.creator.ui.report.base.ReportFragment

/**
 * An application's dashboard: its sections (with the settings section the app adds), the
 * component to open first, the screen (fragment or activity) of a component, and the language the
 * user chose for the application.
 */
object ApplicationDashboardUtil {

    /** The application's stored language, shown in this activity. */
    fun applyTranslation(activity: Activity, application: ZCApplication?) {
        application ?: return
        MobileUtil.getUserSelectedLanguageFromSharedPreferences(activity, application)?.let { MobileUtil.changeLang(it, activity) }
    }

    /** The SDK asks for the application's content in the stored language, which the activity shows. */
    fun doTranslationRelatedWork(activity: Activity, application: ZCApplication?) {
        application ?: return
        val language = MobileUtil.getUserSelectedLanguageFromSharedPreferences(activity, application) ?: return
        ZOHOCreator.setSelectedLanguageForApplication(application.appLinkName!!, application.appOwner!!, language)
        applyTranslation(activity, application)
    }

    /** The listed application with this owner and link name, or a new one by these names. */
    fun getZCApplicationObjectForCurrentApplication(applicationList: List<ZCApplication>?, appOwner: String?, appLinkName: String?, appName: String?): ZCApplication {
        return applicationList?.firstOrNull { it.appOwner == appOwner && it.appLinkName == appLinkName }
            ?: ZCApplication(appOwner, appName, appLinkName, false, null)
    }

    /** The sections' component with this link name, given the query string; null when none has it. */
    fun getComponentFromLinkName(sectionList: List<ZCSection>, componentLinkName: String, queryString: String?): ZCComponent? {
        val component = getComponentFromSectionListOnlyIfExists(sectionList, componentLinkName) ?: return null
        if (queryString != null) {
            component.queryString = queryString
        }
        return component
    }

    fun getComponentFromSectionList(sectionList: List<ZCSection>?, component: ZCComponent): ZCComponent? =
        sectionList?.let { getComponentFromSectionListOnlyIfExists(it, component.componentLinkName) }

    fun getComponentFromSectionListOnlyIfExists(sectionList: List<ZCSection>, componentLinkName: String): ZCComponent? =
        sectionList.asSequence().flatMap { it.components.asSequence() }.firstOrNull { it.componentLinkName == componentLinkName }

    /** The application's sections from the server (from the device when offline), its offline components marked. */
    suspend fun getSectionListForUser(application: Application, zcApplication: ZCApplication, isNetworkAvailable: Boolean): List<ZCSection> {
        val sectionList = ZOHOCreator.getSelectedApplicationDetails(zcApplication, isNetworkAvailable)
        return MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(isNetworkAvailable, zcApplication, sectionList)
    }

    fun isSectionListIsSectionListOfApplication(application: ZCApplication, sectionList: MutableList<ZCSection>?): Boolean {
        val component = sectionList?.firstOrNull { it.components.isNotEmpty() }?.components?.first() ?: return false
        return component.appOwner == application.appOwner && component.appLinkName == application.appLinkName
    }

    /** Adds the app's own settings section to the application's sections. */
    fun addOtherSectionsToZCSections(activity: Activity, application: ZCApplication, sectionList: List<ZCSection>) {
        if (isSettingsSectionAdded(sectionList)) return
        val settingsName = activity.getString(R.string.ui_label_settings)
        val section = ZCSection(application, settingsName, SETTINGS_LINK_NAME, false, SETTINGS_LINK_NAME, null, false)

        section.addComponents(listOf(ZCComponent(application, ZCComponentType.SETTINGS, settingsName, SETTINGS_LINK_NAME, -1)))
        (sectionList as MutableList<ZCSection>).add(section)
    }

    fun isSettingsSectionAdded(sectionList: List<ZCSection>): Boolean =
        sectionList.any { section -> section.components.any { it.type == ZCComponentType.SETTINGS } }

    fun removeEmptySection(sectionList: MutableList<ZCSection>) {
        sectionList.removeAll { section -> section.isHidden || section.components.none { !it.isComponentHidden } }
    }

    fun fillAllComponentsFromSectionList(componentList: MutableList<ZCComponent>, sectionList: List<ZCSection>) {
        sectionList.filter { !it.isHidden }.forEach { section -> componentList.addAll(section.components.filter { !it.isComponentHidden }) }
    }

    /** The component a layout that shows components in place opens first: the first visible one (none for the one-column list). */
    fun getInitialComponentToLoad(context: Context, application: ZCApplication, sectionList: List<ZCSection>?, layoutType: Int): ZCComponent? {
        if (layoutType == 1 || layoutType == 6) return null
        val componentList = ArrayList<ZCComponent>()
        fillAllComponentsFromSectionList(componentList, sectionList ?: return null)
        return componentList.firstOrNull()
    }

    /** The screen of a component shown in place: its form, report or page, or the application's settings. */
    fun getFragmentForComponent(sectionList: List<ZCSection>, component: ZCComponent, extras: Bundle?, isAutoLaunched: Boolean): Fragment? {
        ZOHOCreator.setCurrentComponent(component)
        ZOHOCreator.setCurrentSectionList(sectionList)
        val fragment = when {
            component.type == ZCComponentType.FORM -> FormFragment()

            component.type == ZCComponentType.PAGE || component.type == ZCComponentType.ZML_PAGE -> ZMLPageFragment().also { it.componentToLoad = component }
            component.type == ZCComponentType.SETTINGS -> AppSettingsFragment()
            ZCComponent.isListReportComponent(component.type) || ZCComponent.isNonListReportComponent(component.type) -> ReportFragment()
            else -> return null
        }
        fragment.arguments = Bundle(extras ?: Bundle()).apply { putParcelable("ZCCOMPONENT", component) }
        return fragment
    }

    /**
     * Opens a component in its own screen; the application's settings open for the dashboard's
     * result (a changed language reloads it).
     */
    fun startComponentIntent(activity: Activity, fragment: Fragment, sectionList: List<ZCSection>, component: ZCComponent, zohoUser: ZOHOUser?, isAutoLaunched: Boolean) {
        ZOHOCreator.setCurrentComponent(component)
        ZOHOCreator.setCurrentSectionList(sectionList)
        if (component.type == ZCComponentType.SETTINGS) {
            activity.startActivityForResult(Intent(activity, ApplicationSettingsActivity::class.java), APP_SETTINGS_REQUEST_CODE)
            return
        }
        val intent = Intent(activity, ZCBaseUtil.chooseActivity(component.type) ?: return)
        intent.putExtra("ZCCOMPONENT", component)
        zohoUser?.let { intent.putExtra("ZOHOUSER", it) }
        fragment.startActivityForResult(intent, COMPONENT_REQUEST_CODE)
    }

    /** A section's or component's icon glyph, when it has one. */
    fun setSectionOrComponentIconInTextView(context: Context, sectionOrComponent: Any, textView: TextView) {
        val iconValue = (sectionOrComponent as? ZCComponent)?.iconValue
        if (!iconValue.isNullOrEmpty()) {
            textView.text = iconValue
        }
    }

    private const val SETTINGS_LINK_NAME = "zc_app_settings"
    private const val COMPONENT_REQUEST_CODE = 1000
    const val APP_SETTINGS_REQUEST_CODE = 998
}
