package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.base.openurl.OpenUrlScriptActionClientHandler
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Kotlin half of the base UI helpers (ZCBaseUtil is the Java half): theme colours, dark mode,
 * web requests with the user's token, section look-ups, the default loading/error handling of a
 * view model's background calls, and sign-out.
 */
object ZCBaseUtilKt {

    /** The component found for a link name, with the section that holds it. */
    class ComponentMatch(val section: ZCSection, val component: ZCComponent?)

    interface OnOptionClickedListener {
        fun onOptionClick(item: ValueAndIconPair)
    }

    // ---- theme and colours ----

    fun getThemeTextColor(context: Context): Int {
        return getThemeTextColor(ZCBaseUtil.getThemeColorType(), context)
    }

    /** The colour of themed text and buttons: the theme colour, or a dark grey for the white theme (2). */
    fun getThemeTextColor(themeColor: Int, context: Context): Int {
        if (themeColor == 2) {
            return ContextCompat.getColor(context, R.color.theme_text_color_two)
        }
        val color = ZCBaseUtil.getThemeColor(themeColor, context)
        return if (color == -1) ZCBaseUtil.getThemeColor(1, context) else color
    }

    @JvmOverloads
    fun getThemeColorForMenuIcon(context: Context, themeColor: Int = ZCBaseUtil.getThemeColorType()): Int {
        return if (themeColor == 2) getThemeTextColor(themeColor, context) else getColorOnAppThemeColor(context, themeColor)
    }

    /** The colour of text drawn on the theme colour: white, or dark text on the white theme. */
    @JvmOverloads
    fun getColorOnAppThemeColor(context: Context, themeColor: Int = ZCBaseUtil.getThemeColorType()): Int {
        return if (themeColor == 2 && !isDarkMode(context)) ContextCompat.getColor(context, R.color.theme_text_color_two) else Color.WHITE
    }

    /** "#RRGGBB" of a colour, for CSS. */
    fun getCSSColorString(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    fun setAlphaToColor(color: Int, alpha: Float): Int {
        return Color.argb((alpha * 255).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
    }

    /** A colour resource id (0x7f… naming a color resource) is looked up; any other value is already a colour. */
    fun resolveColor(color: Int, context: Context): Int {
        return if (color ushr 24 == 0x7f && isColorResource(color, context)) ContextCompat.getColor(context, color) else color
    }

    private fun isColorResource(id: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceTypeName(id) == "color"
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    @JvmName("resolveColorOf")
    fun Int.resolveColor(context: Context): Int = resolveColor(this, context)

    fun isDarkMode(context: Context): Boolean {
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    fun getColorDrawableWithDarkModeSupport(context: Context, colorRes: Int, darkModeColorRes: Int): ColorDrawable {
        return ColorDrawable(ContextCompat.getColor(context, if (isDarkMode(context)) darkModeColorRes else colorRes))
    }

    /** In dark mode the light colour is covered by the dark one. */
    fun getColorDrawableWithDarkModeSupportUsingColorInt(color: Int, darkModeColor: Int): ColorDrawable {
        val context = ZCBaseUtil.getApplicationContext()
        return ColorDrawable(if (context != null && isDarkMode(context)) darkModeColor else color)
    }

    fun getDrawableWithDarkModeSupport(context: Context, drawableRes: Int, darkModeTintColorRes: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.mutate() ?: return null
        applyTintIfDarkMode(context, drawable, darkModeTintColorRes)
        return drawable
    }

    fun applyTintIfDarkMode(context: Context, drawable: Drawable?, tintColorRes: Int) {
        if (drawable != null && isDarkMode(context)) {
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), ContextCompat.getColor(context, tintColorRes))
        }
    }

    /** A ripple of [rippleColor] over [content], its mask rounded by [cornerRadius] pixels. */
    fun getRoundedSelector(rippleColor: Int, cornerRadius: Int, content: Drawable?): Drawable {
        val mask = GradientDrawable().apply {
            setColor(Color.WHITE)
            this.cornerRadius = cornerRadius.toFloat()
        }
        return RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask)
    }

    fun stringFromHtml(html: String?): Spanned? {
        html ?: return null
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

    fun ellipsize(text: String, maxLength: Int, where: TextUtils.TruncateAt): String {
        if (text.length <= maxLength || maxLength < 2) {
            return text
        }
        val keep = maxLength - 1
        return when (where) {
            TextUtils.TruncateAt.START -> "…" + text.substring(text.length - keep)
            TextUtils.TruncateAt.MIDDLE -> text.substring(0, (keep + 1) / 2) + "…" + text.substring(text.length - keep / 2)
            else -> text.substring(0, keep) + "…"
        }
    }

    fun getEnvironmentDisplayName(context: Context, environment: ZCEnvironment?): String {
        return when (environment) {
            ZCEnvironment.DEVELOPMENT -> context.getString(R.string.ui_label_environment_development)
            ZCEnvironment.STAGE -> context.getString(R.string.ui_label_environment_stage)
            else -> context.getString(R.string.ui_label_environment_production)
        }
    }

    fun getDeviceFontScale(): Float {
        val context = ZCBaseUtil.getApplicationContext() ?: return 1f
        return Settings.System.getFloat(context.contentResolver, Settings.System.FONT_SCALE, 1f)
    }

    fun getNavigationBarHeight2(context: Context): Int {
        return ZCBaseUtil.getNavigationBarHeight(context)
    }

    // ---- images and web requests ----

    fun getGlideRequestManager(context: Context): RequestManager = Glide.with(context)

    fun getGlideUrl(urlPair: URLPair): GlideUrl {
        return getGlideUrl(urlPair.toURLString(), urlPair.headers)
    }

    /** A Glide request for [url] that carries the user's token and the given headers. */
    fun getGlideUrl(url: String, headers: Map<String, String>?): GlideUrl {
        val builder = LazyHeaders.Builder().addHeader("Authorization", LazyAuthorizationHeaderFactory)
        headers?.forEach { (key, value) -> builder.addHeader(key, value) }
        return GlideUrl(url, builder.build())
    }

    fun getCustomWebViewClientToInterceptRequest(zcApp: ZCApplication?, useImageCaching: Boolean): ZCCustomWebViewClient {
        return CustomWebViewClientToInterceptRequest(zcApp).apply { this.useImageCaching = useImageCaching }
    }

    /** Requests to the creator or export server go out with the user's token. */
    fun shouldInterceptRequestMethod(view: WebView, url: String, zcApp: ZCApplication?, useImageCaching: Boolean): WebResourceResponse? {
        if (ZOHOCreator.isCreatorLiveUrl(url) || url.startsWith(ZCBaseUtil.getCreatorExportServerDomainWithPrefix())) {
            return interceptWebviewUrlandTransformRequest(view, url, zcApp, useImageCaching)
        }
        return null
    }

    /**
     * Fetches [url] itself with the user's token and hands the answer to the WebView; null (the
     * WebView's own loading) when the fetch fails.
     */
    fun interceptWebviewUrlandTransformRequest(view: WebView, url: String, zcApp: ZCApplication?, useImageCaching: Boolean): WebResourceResponse? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", ZOHOCreator.getUserAgentString())
            if (ZOHOCreator.getOAuthImplementationEnabled()) {
                connection.setRequestProperty("Authorization", runBlocking { interceptWebviewUrlRequestAuthToken() })
            }
            if (useImageCaching) {
                connection.useCaches = true
            }
            val contentType = connection.contentType ?: "text/html"
            val mimeType = contentType.substringBefore(";").trim()
            val encoding = contentType.substringAfter("charset=", "utf-8").trim()
            WebResourceResponse(mimeType, encoding, connection.inputStream)
        } catch (e: Exception) {
            null
        }
    }

    fun getFileNameFromCreatorUrl(url: String, useDefault: Boolean): String? {
        return ZCBaseUtil.getFileNameFromCreatorUrl(url, if (useDefault) null else "")
    }

    // ---- applications, sections and components ----

    fun cloneZCComponent(zcApp: ZCApplication, component: ZCComponent): ZCComponent {
        val clone = ZCComponent(zcApp, component.type, component.componentName, component.componentLinkName, -1, component.queryString)
        clone.defaultDate = component.defaultDate
        clone.isCustomLocation = component.isCustomLocation
        clone.setMapRadius(component.getMapRadius())
        clone.setDistanceUnit(component.getDistanceUnit())
        clone.setLatitude(component.getLatitude())
        clone.setLongitude(component.getLongitude())
        clone.setAddRecordTitle(component.getAddRecordTitle())
        clone.setEditRecordTitle(component.getEditRecordTitle())
        return clone
    }

    /**
     * The first component whose link name matches, among each section's components and then its
     * hidden ones. With [excludeHiddenSections] the components of hidden sections are skipped.
     */
    fun getComponentMatchingLinkName(sections: List<ZCSection>?, linkName: String, excludeHiddenSections: Boolean): ComponentMatch? {
        sections ?: return null
        for (section in sections) {
            if (excludeHiddenSections && section.isHidden) {
                continue
            }
            section.componentsWithSameInstance.firstOrNull { it.componentLinkName == linkName }?.let {
                return ComponentMatch(section, it)
            }
        }
        for (section in sections) {
            section.hiddenComponents?.firstOrNull { it.componentLinkName == linkName }?.let {
                return ComponentMatch(section, it)
            }
        }
        return null
    }

    fun findSectionUsingLinkName(sections: List<ZCSection>?, linkName: String): ZCSection? {
        return sections?.firstOrNull { it.sectionLinkName == linkName }
    }

    /** Components found only by a details look-up are kept as hidden components of the first section. */
    fun getSectionForAddingHiddenComponentInV2(zcApp: ZCApplication, sections: List<ZCSection>?): ZCSection {
        return sections?.firstOrNull() ?: ZCSection(zcApp, "", "", true, "", null, false)
    }

    /** Adds the component [linkName] to the sections (as hidden) when none of them holds it. */
    fun checkAndAddComponentsIfRequired(zcApp: ZCApplication, sections: MutableList<ZCSection>, linkName: String?) {
        if (linkName.isNullOrEmpty() || getComponentMatchingLinkName(sections, linkName, false) != null) {
            return
        }
        val components = ZOHOCreator.getComponentDetailsSync(zcApp, mutableListOf(linkName))
        if (components.isNotEmpty()) {
            if (sections.isEmpty()) {
                sections.add(getSectionForAddingHiddenComponentInV2(zcApp, sections))
            }
            (sections[0].hiddenComponents as MutableList<ZCComponent>).addAll(components)
        }
    }

    /** Removes, in place, the applications not in production (the list must be mutable). */
    fun filterOnlyProductionApplicationList(appList: List<ZCApplication>) {
        (appList as MutableList<ZCApplication>).removeAll { it.currentEnvironment != null && it.currentEnvironment != ZCEnvironment.PRODUCTION }

    }

    fun getIntentForApplicationDashboard(activity: Activity, zcApp: ZCApplication): Intent {
        return ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).getIntentForSDK(activity, zcApp)
    }

    fun isActivityOpenedAsPopup(activity: Activity): Boolean {
        return activity.intent.getBooleanExtra("openAsPopup", false)
    }

    // ---- open URL results ----

    /**
     * A popup (or a screen opened for request 28) that gets a script refresh passes it on to its
     * caller and closes; otherwise the handler refreshes this screen. True when the result was a
     * script refresh.
     */
    fun handleScriptActionsInComponent(activity: AppCompatActivity, fragment: Fragment?, requestCode: Int, resultCode: Int,
                                       data: Intent?, handler: OpenUrlScriptActionClientHandler): Boolean {
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("SCRIPT_REFRESH", false)) {
            if (isActivityOpenedAsPopup(activity) || requestCode == 28) {
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            } else {
                handler.handleScriptRefreshAction()
            }
            return true
        }
        return false
    }

    /** A popup hands a script-refresh result on to its own caller and closes. */
    fun Activity.handlePopupWindowForDefaultActivityContainerImpl(requestCode: Int, resultCode: Int, data: Intent?, finishIfPopup: Boolean): Boolean {
        if (finishIfPopup && isActivityOpenedAsPopup(this) && resultCode == Activity.RESULT_OK
            && data != null && data.getBooleanExtra("SCRIPT_REFRESH", false)) {
            setResult(Activity.RESULT_OK, data)
            finish()
            return true
        }
        return false
    }

    // ---- default loading and error handling ----

    /**
     * Shows a background call's state in [rootView]: its progress bar while loading, its error
     * page (or crouton, toast or alert, as its properties say) on failure.
     */
    /** The same, in the screen [rootView] belongs to. */
    fun doDefaultScreenHandlingForResource(rootView: View, resource: Resource<*>) {
        (rootView.context as? Activity)?.let { doDefaultScreenHandlingForResource(it, rootView, resource) }
    }

    fun doDefaultScreenHandlingForResource(activity: Activity, rootView: View?, resource: Resource<*>) {
        val properties = resource.asyncProperties
        val progressBar = rootView?.findViewById<View>(properties.progressbarId)
        when (resource.status) {
            ResourceStatus.LOADING -> {
                if (properties.showLoading) {
                    ZCBaseUtil.setLoaderType(properties.loaderType)
                    ZCBaseUtil.setLoaderText(properties.loaderText)
                    ZCBaseUtil.showProgressBar(activity, progressBar)
                }
                rootView?.findViewById<View>(properties.networkErrorId)?.visibility = View.GONE
            }
            ResourceStatus.SUCCESS -> {
                if (properties.dismissLoading) {
                    dismissLoader(progressBar)
                }
            }
            ResourceStatus.ERROR -> {
                dismissLoader(progressBar)
                doDefaultHandlingForError(activity, rootView, resource.zcException!!,
                    rootView?.findViewById(properties.networkErrorId), properties)
            }
        }
    }

    private fun dismissLoader(progressBar: View?) {
        ZCBaseUtil.dismissProgressBar(progressBar)
    }

    fun doDefaultHandlingForError(activity: Activity, rootView: View?, exception: ZCException,
                                  reloadPage: RelativeLayout?, asyncProperties: AsyncProperties) {
        ZCBaseUtil.showReloadPageForKotlinCoroutine(activity, reloadPage, exception, asyncProperties)
    }

    /**
     * Shows the states of [model]'s background calls in [componentRootView] and tells [callback]
     * of each.
     */
    @JvmOverloads
    fun initViewModel(activity: Activity, model: BaseViewModel, componentRootView: View?,
                      coroutineCallbackCallback: ZCCommonCoroutineCallbackHandling?,
                      owner: LifecycleOwner = activity as LifecycleOwner) {
        model.asyncEvent.observe(owner) { event ->
            val resource = event?.getContentIfNotHandled() ?: return@observe
            doDefaultScreenHandlingForResource(activity, componentRootView, resource)
            when (resource.status) {
                ResourceStatus.LOADING -> coroutineCallbackCallback?.onLoading(resource.asyncProperties)
                ResourceStatus.SUCCESS -> coroutineCallbackCallback?.onSuccess(resource.asyncProperties)
                ResourceStatus.ERROR -> coroutineCallbackCallback?.onError(resource.asyncProperties, resource.zcException)
            }
        }
    }

    // ---- dialogs and popups ----

    fun showAlertDialogForShowingOptions(context: Context, options: List<ValueAndIconPair>, listener: OnOptionClickedListener): AlertDialog {
        val labels = options.map { it.value }.toTypedArray<CharSequence>()
        return AlertDialog.Builder(context)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                listener.onOptionClick(options[which])
            }
            .show()
    }

    @JvmOverloads
    fun showDefaultPopupWindow(activity: Activity, contentView: View, anchorView: View, backgroundRes: Int,
                               backgroundTintColorRes: Int = 0): PopupWindow {
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val background = ContextCompat.getDrawable(activity, backgroundRes)?.mutate()
        if (background != null && backgroundTintColorRes != 0) {
            DrawableCompat.setTint(DrawableCompat.wrap(background), ContextCompat.getColor(activity, backgroundTintColorRes))
        }
        popupWindow.setBackgroundDrawable(background)
        popupWindow.isOutsideTouchable = true
        popupWindow.elevation = ZCBaseUtil.dp2px(4, activity).toFloat()
        popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.END)
        return popupWindow
    }

    // ---- sign out ----

    /** Signs the user out of the server, then lets the app's modules clear what they keep. */
    suspend fun signOutSync(activity: Activity) {
        val user = ZOHOCreator.getZohoUser(false)
        ZOHOCreator.logout(false)
        ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java)?.getModuleSignOutHelper()?.let {
            it.handleAppSignOut(activity, user)
            it.afterAllModulesCleared(activity)
        }
    }
}
