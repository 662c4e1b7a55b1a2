/*
 * Routes a parsed open-URL action to its outcome: image downloads, external URL handling, script
 * actions (back, close, reload, open another URL), PDF export, or opening an application dashboard
 * or component screen. At construction the handler reads window-chain flags from the hosting
 * activity's intent, and it writes matching flags into every intent it starts, so the next
 * screen's handler knows how that screen was opened. Component screens are looked up in the loaded
 * section list; cases that cannot be resolved locally go to OpenUrlAsyncCallHandling along with
 * this handler. The interceptor delegate gets first refusal on loading components and starting
 * intents, and the handler starts or finishes activities itself only when the delegate returns
 * false.
 */
package com.zoho.creator.ui.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.ZCOpenUrl.WindowType
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorDelegate

class DefaultOpenUrlHandler(private val currentApplication: ZCApplication?, private val openUrlHelper:OpenUrlUtil.OpenUrlClientHelper, private val openUrlInterceptorDelegate: OpenUrlInterceptorDelegate, tag: ZCHtmlTag?) {

    private val openUrlParser = DefaultOpenUrlParser(tag)

    /**
     * True only when this screen was started through openComponentScreen, which puts this extra as
     * true; close script actions are ignored otherwise.
     */
    private val isWindowOpenedFromOpenUrl = openUrlHelper.activity.intent.getBooleanExtra("isComponentOpenedFromOpenUrl",false)

    /**
     * Passed on unchanged by openComponentScreen; startIntent recomputes it for same-window and
     * parent-window navigation.
     */
    private val wasOpenedAsNewWindow = openUrlHelper.activity.intent.getBooleanExtra("Was opened as new window",false)

    /**
     * A screen whose intent has no window type, such as one not opened by an open URL, is treated
     * as NEW_WINDOW.
     */
    private val currentOpenURLWindowType : ZCOpenUrl.WindowType = openUrlHelper.activity.intent.getSerializableExtra("OpenUrl window type") as ZCOpenUrl.WindowType? ?: WindowType.NEW_WINDOW


    fun parse(zcOpenUrl: ZCOpenUrl) {
        handle(openUrlParser.parse(zcOpenUrl,currentApplication))
    }

    /**
     * The when is a statement, so any BaseUrlInfo subtype not listed here is silently ignored.
     */
    fun handle(baseUrlInfo:OpenUrlUtil.BaseUrlInfo) {
        when (baseUrlInfo) {
            is OpenUrlUtil.OpenUrlInfo -> {
                handleCreatorUrl(baseUrlInfo)
            }
            is OpenUrlUtil.MobileImageDownloadUrl -> {
                ZCBaseUtil.downloadCreatorImage(openUrlHelper.activity, baseUrlInfo.openUrlString,openUrlHelper.callback?.getImageCallback())
            }
            is OpenUrlUtil.ImageDownloadUrl -> {
                ZCBaseUtil.downloadImageFromCreatorExportUrl(openUrlHelper.activity, baseUrlInfo.openUrlString, baseUrlInfo.fileName, baseUrlInfo.headers)
            }
            is OpenUrlUtil.UnHandledUrl -> {
                ZCBaseUtil.handleExternalURL(openUrlHelper.activity, baseUrlInfo.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment,baseUrlInfo.windowType)
            }
        }
    }

    /**
     * Branch order matters. For example, if the link name is empty, a portal ID is set and the URL
     * names another application, the dashboard and export branches are skipped, the
     * same-application branch fails, and the portal branch hands the URL to external handling.
     */
    private fun handleCreatorUrl(info: OpenUrlUtil.OpenUrlInfo) {
        if (info.scriptAction != null) {
            handleScriptAction(info)
        } else if (info.componentLinkName.isNullOrEmpty() && (ZOHOCreator.getPortalID() == 0L || isSameApplicationOpenUrl(info))) {
            // No component given: open the application itself
            val application = if (isSameApplicationOpenUrl(info)) {
                // Reached only when isSameApplicationOpenUrl passed, and that check compares this
                // application's owner, link name and environment.
                currentApplication!!
            } else {
                // For another application, a fresh ZCApplication is built from the owner and link
                // name carried in the URL.
                ZCApplication(info.appOwnerName, info.appLinkName, info.getAppLinkName(), false, null)
            }
            openApplicationDashboardScreen(info, application)
        } else if (info.componentAction == OpenUrlUtil.ComponentAction.EXPORT && (ZOHOCreator.getPortalID() == 0L || isSameApplicationOpenUrl(info))) {
            ZCBaseUtil.doPrintPDFAction(openUrlHelper.activity as ZCBaseActivity, openUrlHelper.requestCode, info.zcApp, info.componentLinkName, info.fileName, info.pdfOrientation, info.pdfSize, info.queryString, info.exportAction, openUrlHelper.fragment, openUrlHelper.isReloadFormAfterPrint, info.windowType)
        } else if (isSameApplicationOpenUrl(info) && isCurrentSectionListIsTheSectionListOfApplication(currentApplication!!, ZOHOCreator.getCurrentSectionList())) {
            val componentFromComponentLinkNameIfExists = getComponentFromComponentLinkNameIfExists(currentApplication, ZOHOCreator.getCurrentSectionList(), info.componentLinkName!!, info.componentType, info)
            // A null result needs no handling here, because the lookup has already opened a
            // placeholder screen or started the async resolution before returning null.
            if (componentFromComponentLinkNameIfExists != null) {
                // A new component is built with index -1 and the URL's query string, and the
                // location, map and title settings are copied from the found one, so
                // openComponentScreen's setters change this copy and not the section's component.
                val tmpComponent = ZCComponent(currentApplication, componentFromComponentLinkNameIfExists.type!!, componentFromComponentLinkNameIfExists.componentName, componentFromComponentLinkNameIfExists.componentLinkName, -1, info.queryString)
                tmpComponent.defaultDate = componentFromComponentLinkNameIfExists.defaultDate
                tmpComponent.isCustomLocation = componentFromComponentLinkNameIfExists.isCustomLocation
                tmpComponent.setMapRadius(componentFromComponentLinkNameIfExists.getMapRadius())
                tmpComponent.setDistanceUnit(componentFromComponentLinkNameIfExists.getDistanceUnit())
                tmpComponent.setLatitude(componentFromComponentLinkNameIfExists.getLatitude())
                tmpComponent.setLongitude(componentFromComponentLinkNameIfExists.getLongitude())
                tmpComponent.setAddRecordTitle(componentFromComponentLinkNameIfExists.getAddRecordTitle())
                tmpComponent.setEditRecordTitle(componentFromComponentLinkNameIfExists.getEditRecordTitle())
                openComponentScreen(info, tmpComponent)
            }
        } else if (ZOHOCreator.getPortalID() != 0L && !isSameApplicationOpenUrl(info)) {
            ZCBaseUtil.handleExternalURL(openUrlHelper.activity, info.openUrlString, openUrlHelper.requestCode, openUrlHelper.fragment, info.windowType)
        } else {
            // Covers the rest, such as another application with no portal ID, or this application
            // when the loaded sections belong elsewhere.
            val openUrlInfo = OpenUrlAsyncCallHandling(openUrlHelper.activity, openUrlHelper.callback?.getAsyncCallback(), info, this)
            openUrlInfo.startExecute()
        }
    }
    private fun isSameApplicationOpenUrl(info: OpenUrlUtil.OpenUrlInfo):Boolean {
        // All three must match: owner, link name and environment; the same application in a
        // different environment counts as a different one.
        return (currentApplication?.appOwner == info.appOwnerName && currentApplication.appLinkName == info.getAppLinkName()) && currentApplication.currentEnvironment == info.environment
    }

    /**
     * If no ApplicationUIHelper is registered, nothing is opened and no error is shown.
     */
    private fun openApplicationDashboardScreen(info: OpenUrlUtil.OpenUrlInfo, application: ZCApplication) {
        val applicationUIHelper = ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)
        if (applicationUIHelper != null) {
            val appIntent = applicationUIHelper.getIntent(openUrlHelper.activity, application)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", openUrlHelper.zohoUser)
            appIntent.putExtra("FROM_OPENURL", true)
            appIntent.putExtra("SECTION_OPENURL", true)
            appIntent.putExtra("OPENURL_ZCAPPLICATION", application as android.os.Parcelable)
            appIntent.putExtras(bundle)
            startIntent(appIntent, info.windowType)
        }
    }

    /**
     * Scripted navigation acts on the open-URL chain: queued URLs from
     * openUrlHelper.remainingOpenUrlList take priority over closing the screen.
     */
    private fun handleScriptAction(info: OpenUrlUtil.OpenUrlInfo) {
        when (info.scriptAction) {
            OpenUrlUtil.ScriptAction.PAGE_BACK,
                OpenUrlUtil.ScriptAction.PAGE_PARENT_BACK -> {
                // When more open URLs are queued, back runs only the first one, in the same
                // window, instead of leaving the screen.
                if (openUrlHelper.remainingOpenUrlList != null && !openUrlHelper.remainingOpenUrlList.isEmpty()) {
                    executeOpenURL(openUrlHelper.remainingOpenUrlList[0].getOpenUrlValue(), WindowType.SAME_WINDOW)
                } else {
                    // The delegate may claim the close; the activity finishes only when it returns
                    // false.
                    val isHandled = openUrlInterceptorDelegate.handleScriptCloseAction()
                    if (!isHandled) openUrlHelper.activity.finish()
                }
            }
            OpenUrlUtil.ScriptAction.PAGE_CLOSE,
                OpenUrlUtil.ScriptAction.PAGE_PARENT_CLOSE,
                OpenUrlUtil.ScriptAction.DIALOG_CLOSE -> {
                if (isWindowOpenedFromOpenUrl) {
                    // DIALOG_CLOSE proceeds only when this screen was opened as a popup; in any
                    // other window type it returns without acting.
                    if (info.scriptAction == OpenUrlUtil.ScriptAction.DIALOG_CLOSE) {
                        if (WindowType.POPUP_WINDOW == currentOpenURLWindowType) {
                        } else return
                    }
                    // True exactly when the current window type is POPUP_WINDOW, NEW_WINDOW or
                    // IFRAME. For SAME_WINDOW it is false, so closing then depends on the
                    // new-window flag that was carried down the chain.
                    val isParentWindowOrIFrameWindow = !(WindowType.POPUP_WINDOW != currentOpenURLWindowType && WindowType.NEW_WINDOW != currentOpenURLWindowType && WindowType.IFRAME != currentOpenURLWindowType)
                    val booleanExtra = openUrlHelper.activity.intent.getBooleanExtra("Was opened as new window", false)
                    if (isParentWindowOrIFrameWindow || booleanExtra) {
                        if (openUrlHelper.remainingOpenUrlList == null || openUrlHelper.remainingOpenUrlList.isEmpty()) {
                            val isHandled = openUrlInterceptorDelegate.handleScriptCloseAction()
                            if (!isHandled) openUrlHelper.activity.finish()
                        } else {
                            executeOpenURL(openUrlHelper.remainingOpenUrlList[0].getOpenUrlValue(), WindowType.SAME_WINDOW)
                        }
                    }
                }
            }
            OpenUrlUtil.ScriptAction.PAGE_REFRESH,
                OpenUrlUtil.ScriptAction.PAGE_PARENT_REFRESH,
                OpenUrlUtil.ScriptAction.PAGE_RELOAD,
                OpenUrlUtil.ScriptAction.PAGE_PARENT_RELOAD -> {
                // Reload is left wholly to the delegate, which receives the queue of remaining
                // open URLs.
                openUrlInterceptorDelegate.performReloadAction(openUrlHelper.remainingOpenUrlList)
            }
            OpenUrlUtil.ScriptAction.PAGE_OPEN_URL -> {
                executeOpenURL(info.scriptActionURL!!)
            }
            else -> {

            }
        }
    }

    /**
     * A callback that reports it handled the failure suppresses the alert; otherwise an error
     * dialog is shown and its neutral button runs the callback's fallback.
     */
    fun handleComponentNotExistsCase() {
        if(openUrlHelper.callback != null && openUrlHelper.callback?.handleUnableToOpenUrl() == true) {
            return
        }
        val component = ZCBaseUtil.showAlertDialog(openUrlHelper.activity, openUrlHelper.activity.resources.getString(R.string.commonerror_message_unabletoopenthespecifiedscreen), "")
        // Dismissing runs the callback's fallback action.
        ZCBaseUtil.getAlertDialogButton(component, DialogInterface.BUTTON_NEUTRAL).setOnClickListener{
            component.dismiss()
            openUrlHelper.callback?.performActionIfUnableToOpenUrl()
        }
    }

    /**
     * Only the first section is compared, case-sensitively, on owner and link name; a null or
     * empty list yields false.
     */
    private fun isCurrentSectionListIsTheSectionListOfApplication(currentApplication: ZCApplication, currentSectionList:List<ZCSection>?):Boolean {
        if (currentSectionList.isNullOrEmpty()) {
            return false
        }
        val tmpSection = currentSectionList[0]
        return currentApplication.getAppOwner().equals(tmpSection.appOwner, ignoreCase = false) && currentApplication.getAppLinkName().equals(tmpSection.appLinkName, ignoreCase = false)
    }

    /**
     * This lookup has side effects: on a miss it opens a placeholder screen for record-edit URLs
     * or starts the async resolution, and then returns null, so callers must not act again on
     * null.
     */
    private fun getComponentFromComponentLinkNameIfExists(application:ZCApplication, currentSectionList: List<ZCSection>?, requiredComponentLinkName:String, availableComponentType: ZCComponentType?, openUrlInformation: OpenUrlUtil.OpenUrlInfo, isExcludeParentPagesNeedToCheck:Boolean = true, isNotParentPage:Boolean = true):ZCComponent? {
        if (currentSectionList.isNullOrEmpty()) {
            return null
        }
        val matchingComponent = ZCBaseUtilKt.getComponentMatchingLinkName(currentSectionList, requiredComponentLinkName, isExcludeParentPagesNeedToCheck)
        if (matchingComponent?.component != null) {
            return matchingComponent.component
        }
        if (openUrlInformation.isRecordEditUrl) {
            // The URL's component link name is used as both name and link name, because no real
            // component was found to supply them.
            val dummyComponent = ZCComponent(application, openUrlInformation.componentType, openUrlInformation.getComponentLinkName()!!, openUrlInformation.getComponentLinkName()!!, -1, openUrlInformation.queryString)
            openComponentScreen(openUrlInformation, dummyComponent)
        } else {
            val openUrlInfo = OpenUrlAsyncCallHandling(openUrlHelper.activity, openUrlHelper.callback?.getAsyncCallback(), openUrlInformation, this)
            openUrlInfo.startExecute()
        }
        return null
    }

    @JvmOverloads
    fun openComponentScreen(openUrlInfo: OpenUrlUtil.OpenUrlInfo, componentObject: ZCComponent, dashboardMapList: List<ZCSection>? = null) {
        val pageModuleHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper::class.java)
        val windowType = openUrlInfo.windowType
        val requestCode = openUrlHelper.requestCode
        if (componentObject.type == ZCComponentType.FORM) {
            componentObject.shouldStoredInOffline = openUrlHelper.isPreviousFormIsOfflineCapable
        }
        componentObject.zcHtmlTag = openUrlInfo.htmlTag
        componentObject.addOpenUrlList(openUrlHelper.remainingOpenUrlList)
        if (pageModuleHelper != null && pageModuleHelper.isOpenURLFromSearchElement(componentObject)) {
            componentObject.needToIncludeQueryAlways = true
        }
        // These extras mark the next screen as opened from an open URL, which enables its close
        // script actions.
        val extras = Bundle()
        extras.putBoolean("isComponentOpenedFromOpenUrl", true)
        extras.putBoolean("Was opened as new window", wasOpenedAsNewWindow)
        extras.putString("zc_NextUrl", openUrlInfo.zcNextUrlInfo)
        if ((openUrlInfo.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF || openUrlInfo.componentAction == OpenUrlUtil.ComponentAction.REPORT_PRINT) || openUrlInfo.componentAction == OpenUrlUtil.ComponentAction.RECORD_SUMMARY) {
            startIntentForComponent(openUrlInfo, componentObject, dashboardMapList, extras)
        } else if (!openUrlInterceptorDelegate.handleOpenURLComponentLoading(componentObject, windowType, extras, dashboardMapList)) {
            if (!openUrlInterceptorDelegate.handleSameComponentLoadingIfSame(componentObject, requestCode)) {
                startIntentForComponent(openUrlInfo, componentObject, dashboardMapList, extras)
            }
        }
    }

    private fun startIntentForComponent(openUrlInfo: OpenUrlUtil.OpenUrlInfo, componentObject: ZCComponent, dashboardMapList: List<ZCSection>?, extras: Bundle) {
        val zcComponent = componentObject
        val reportModuleHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
        // PDF and print return early without starting a screen. RECORD_SUMMARY forces NEW_WINDOW,
        // overriding the window type the URL asked for.
        val intent = when (openUrlInfo.componentAction) {
            OpenUrlUtil.ComponentAction.REPORT_PDF, OpenUrlUtil.ComponentAction.REPORT_PRINT -> {
                reportModuleHelper.doPrintOrPDFActionForRecord(openUrlHelper.activity, zcComponent, openUrlInfo.fileName, openUrlInfo.componentAction == OpenUrlUtil.ComponentAction.REPORT_PDF)
                return
            }
            OpenUrlUtil.ComponentAction.RECORD_SUMMARY -> {
                openUrlInfo.windowType = WindowType.NEW_WINDOW
                reportModuleHelper.getIntentToOpenRecordSummary(openUrlHelper.activity, zcComponent)
            }
            else -> {
                // If no activity class maps to the component type, the intent is null and nothing
                // is started.
                ZCBaseUtil.chooseActivity(componentObject.type)?.let {
                    Intent(openUrlHelper.activity, it)
                }
            }
        }
        if (intent != null) {
            // The global current application is replaced only when it differs; the current
            // component is always set before the screen starts.
            if (ZOHOCreator.currentApplication != componentObject.zcApp) {
                ZOHOCreator.setCurrentApplication(componentObject.zcApp)
            }
            ZOHOCreator.setCurrentComponent(componentObject)
            intent.putExtra("zc_NextUrl", openUrlInfo.zcNextUrlInfo)
            intent.putExtras(extras)
            startIntent(intent, openUrlInfo.windowType)
        }
    }

    private fun startIntent(intent: Intent, intentWindowType: WindowType) {
        val pageModuleHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper::class.java)
        val activity = openUrlHelper.activity
        val fragment = openUrlHelper.fragment
        // The next screen's handler reads this extra as its currentOpenURLWindowType.
        intent.putExtra("OpenUrl window type", intentWindowType)
        // Same-window and parent-window navigation replace this activity: after the result is set,
        // the new one starts and this one finishes.
        if (intentWindowType == WindowType.SAME_WINDOW || intentWindowType == WindowType.PARENT_WINDOW) {
            // Carries the new-window flag down the chain. For example, a screen opened as
            // NEW_WINDOW that opens a SAME_WINDOW URL passes true, so close actions in the
            // replacement screen still take effect.
            val chainOpenedAsNewWindow = wasOpenedAsNewWindow || WindowType.NEW_WINDOW == currentOpenURLWindowType || WindowType.IFRAME == currentOpenURLWindowType
            intent.putExtra("Was opened as new window", chainOpenedAsNewWindow)
            if (!openUrlInterceptorDelegate.handleOpenURLIntentExecution(intent, intentWindowType, openUrlHelper.requestCode)) {
                ZCBaseUtil.setResultForOpenUrlInPopupSameWindow(intentWindowType, activity, intent)
                activity.startActivity(intent)
                activity.finish()
            }
        } else {
            // A popup reuses the iframe helper key of the current popup, or else asks the page
            // module helper for one.
            if (intentWindowType == WindowType.POPUP_WINDOW) {
                intent.putExtra("openAsPopup", true)
                if (ZCBaseUtilKt.isActivityOpenedAsPopup(activity)) {
                    intent.putExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP", activity.intent.getStringExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP"))
                } else if (pageModuleHelper != null) {
                    intent.putExtra("IFRAME_HELPER_OBJECT_KEY_FOR_POPUP", pageModuleHelper.getIframeHelperInstanceKeyForPopupOpenUrl(activity, fragment))
                }
            }
            if (!openUrlInterceptorDelegate.handleOpenURLIntentExecution(intent, intentWindowType, openUrlHelper.requestCode)) {
                // A fragment, when present, starts the activity so that it receives the result
                // with the request code; otherwise the activity does.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, openUrlHelper.requestCode)
                    return
                }
                activity.startActivityForResult(intent, openUrlHelper.requestCode)
            }
        }
    }

    private fun executeOpenURL(openUrl: ZCOpenUrl) {
        executeOpenURL(openUrl.openUrlValue, openUrl.openUrlWindowType, openUrl.openUrlWindowName)
    }

    /**
     * Window type and name default to null; both overloads hand the URL to ZCBaseUtil.openUrl with
     * this handler's activity and fragment.
     */
    private fun executeOpenURL(openUrl: String?, openUrlWindowType: WindowType? = null, openUrlWindowName: String? = null) {
        ZCBaseUtil.openUrl(openUrl, openUrlHelper.activity, openUrlHelper.fragment, null, openUrlWindowType, openUrlWindowName)
    }

    companion object
}
