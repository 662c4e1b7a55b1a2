/*
 * Connects the ZML page engine to the app for ZML page actions, images and embeds. Form, report
 * and page actions become open URLs; a function is run by the fragment, and a share opens a
 * chooser. Embeds are turned from URLs into PageEmbed models and then into fragments. hostFragment
 * attaches each fragment into a new container through the page fragment's child fragment manager.
 * refreshEmbedView later reloads those same child fragments.
 */
package com.zoho.creator.ui.page

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.zoho.creator.framework.api.PageAPI
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.DefaultOpenUrlParser
import com.zoho.creator.ui.base.OpenUrlUtil
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.Viewer
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView

/**
 * The page's side of a ZML page: its actions open components (through open URLs), run functions
 * or share; embedded reports, pages and HTML snippets are shown as fragments inside the page.
 */
class ZMLHelperImpl(private val activity: ZCBaseActivity, private val component: ZCComponent, private val fragment: ZMLPageFragment) : ZMLHelper {

    /**
     * Example: OPEN_FORM with linkName "orders", appLinkName "shop", no owner and query "a=1"
     * gives "/<component owner>/shop/#Form:orders?a=1". Without appLinkName the result is just
     * "#Form:orders?a=1".
     */
    override fun executePageAction(pageAction: PageAction) {
        val params = pageAction.paramsMap
        val linkName = params["linkName"] ?: ""
        // The owner parameter, and its fallback to the component's owner, are used only when
        // appLinkName is present.
        val appPrefix = if (params["appLinkName"] != null) "/${params["owner"] ?: component.appOwner}/${params["appLinkName"]}/" else ""
        val query = params["query"]?.let { "?$it" } ?: ""
        val url = when (pageAction.actionType) {
            PageAction.OPEN_FORM -> "$appPrefix#Form:$linkName$query"
            PageAction.OPEN_REPORT -> "$appPrefix#Report:$linkName$query"
            PageAction.OPEN_PAGE -> "$appPrefix#Page:$linkName$query"
            PageAction.EXECUTE_FUNCTION -> {
                // No URL is built for this action; the fragment runs the function and the method
                // returns.
                fragment.executeCustomFunction(pageAction)
                return
            }
            PageAction.SHARE -> {
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, pageAction.getContentString())
                activity.startActivity(Intent.createChooser(share, null))
                return
            }
            else -> params["url"] ?: return
        }
        // "window" is matched to the enum names ignoring case; a missing or unknown value becomes
        // NEW_WINDOW.
        val windowType = ZCOpenUrl.WindowType.values().firstOrNull { it.name.equals(params["window"], ignoreCase = true) }
            ?: ZCOpenUrl.WindowType.NEW_WINDOW
        ZCBaseUtil.openUrl(url, activity, fragment, null, windowType, "", 27, null)
    }

    override fun doChangesAndLoadRichTextData(webView: WebView, htmlContent: String): Boolean = false

    /** A gallery image (one of the app's library images, named by [value]) as the page's image download, with the user's token. */
    override fun getGalleryImageDownloadURL(value: String): Any? =
        ZCBaseUtilKt.getGlideUrl(PageAPI.V2.getMyLibraryImageSourceDownloadUrlForPage(component, value))

    /**
     * Only creator live URLs are given a Glide URL; any other value gets null.
     */
    override fun transformImageUrl(value: String): Any? =
        if (ZOHOCreator.isCreatorLiveUrl(value)) ZCBaseUtilKt.getGlideUrl(value, null) else null

    override fun getGlideRequestManager(): RequestManager? = ZCBaseUtilKt.getGlideRequestManager(activity)

    /** The embed a creator URL names (a report or a page of an app), or null for any other URL. */
    fun getEmbedModelFromURL(url: String?): PageEmbed? {
        url ?: return null
        // The URL is parsed as an iframe open URL against this component's app.
        val info = DefaultOpenUrlParser(null).parse(ZCOpenUrl(url, ZCOpenUrl.WindowType.IFRAME, ""), component.getZCApp())
        // Returns null for a result of any other type, or when no component link name was parsed.
        if (info !is OpenUrlUtil.OpenUrlInfo || info.componentLinkName == null) {
            return null
        }
        // Forms get the type "form" here, but getEmbedFragment returns null for them.
        val type = when (info.componentType) {
            ZCComponentType.REPORT -> "report"
            ZCComponentType.PAGE, ZCComponentType.ZML_PAGE -> "page"
            ZCComponentType.FORM -> "form"
            else -> return null
        }
        // The id is always -1 for embeds built from a URL.
        return PageEmbed(-1, info.componentLinkName).apply {
            this.type = type
            appOwner = info.appOwnerName
            appLinkName = info.appLinkName
            componentLinkName = info.componentLinkName
            queryString = info.queryString
        }
    }

    /** The screen of an embedded report or page (forms are not embedded), or null. */
    fun getEmbedFragment(embed: PageEmbed): Fragment? {
        // Missing owner or app names fall back to this component's. The component's own app is
        // reused only when both match; otherwise a new application is built with the link name as
        // its name.
        val owner = embed.appOwner ?: component.appOwner
        val appLinkName = embed.appLinkName ?: component.appLinkName
        val app = if (owner == component.appOwner && appLinkName == component.appLinkName) component.getZCApp()
        else com.zoho.creator.framework.model.ZCApplication(owner, appLinkName, appLinkName, false, null)
        val linkName = embed.componentLinkName ?: return null
        // A report needs a registered ReportModuleUIHelper; without one, or for any other type,
        // null is returned.
        val embedFragment = when (embed.type) {
            "report" -> ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)
                ?.getEmbedFragment(ZCComponent(app, ZCComponentType.REPORT, linkName, linkName, -1, embed.queryString))
            "page" -> ZMLPageFragment()
            else -> null
        } ?: return null
        // Set after the fragment is created, so an embedded page loads as ZML_PAGE whatever type
        // the URL named.
        embedFragment.componentToLoad = ZCComponent(app, if (embed.type == "page") ZCComponentType.ZML_PAGE else ZCComponentType.REPORT,
            linkName, linkName, -1, embed.queryString)
        // This container type is what makes isEmbedPage true for the embedded screen.
        embedFragment.viewContainer = ZCComponentViewContainer(ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER)
        return embedFragment
    }

    /**
     * Each container gets a new view id. The transaction is posted so it runs after the caller has
     * placed the returned container, and it is skipped if the page has left by then.
     */
    private fun hostFragment(container: FrameLayout, child: Fragment): View {
        container.id = View.generateViewId()
        container.post {
            if (fragment.isAdded) {
                fragment.childFragmentManager.beginTransaction().replace(container.id, child).commitAllowingStateLoss()
            }
        }
        return container
    }

    override fun getEmbedView(embed: PageEmbed): View? {
        val child = getEmbedFragment(embed) ?: return null
        val container = FrameLayout(activity).apply {
            // Embedded reports and pages get a fixed height of 400dp.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ZCBaseUtil.dp2px(400, activity))
        }
        return hostFragment(container, child)
    }

    override fun getEmbedView(url: String, width: Int, height: Int): View? {
        // width and height are not used; the embed uses the fixed 400dp size.
        return getEmbedModelFromURL(url)?.let { getEmbedView(it) }
    }

    override fun getHTMLSnippetView(snippet: PageSnippet, viewId: Int): View {
        val container = FrameLayout(activity).apply {
            // A snippet fills its parent, unlike the fixed 400dp of embeds.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return hostFragment(container, HTMLPageFragment.getHtmlSnippetFragment(snippet, component))
    }

    override fun handleWidgetJSRequest(webView: CustomWebView, url: String): Boolean = false

    override fun getViewerLayout(viewer: Viewer, parent: ViewGroup): View? = null

    /** Reloads the page's embedded components, other than the one whose change asked for it. */
    override fun refreshEmbedView(elementId: Int, refreshSource: Any?) {
        // childFragmentManager cannot be used when the fragment is not added, so the method
        // returns.
        if (!fragment.isAdded) return
        fragment.childFragmentManager.fragments.forEach {
            // The source is skipped by identity. Every other child screen, HTML snippets included,
            // reloads.
            if (it is ZCFragment && it !== refreshSource) {
                it.reloadComponent()
            }
        }
    }

    /**
     * viewLifecycleOwner throws when there is no view, so null is returned in that case.
     */
    override fun getLifecycleOwner(): LifecycleOwner? = if (fragment.view != null) fragment.viewLifecycleOwner else null

    override fun getChromeClientHelper(): CustomWebChromeClient.ChromeClientHelper? = null
}
