package com.zoho.creator.zml.android.interfaces

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.Viewer
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView

/** The host's side of a ZML page: actions, embedded components, image URLs and web content. */
interface ZMLHelper {
    fun executePageAction(pageAction: PageAction)

    /** True when the host loaded the rich text itself. */
    fun doChangesAndLoadRichTextData(webView: WebView, htmlContent: String): Boolean

    /** A URL (or Glide model) for a gallery image, or null to load the value as it is. */
    fun getGalleryImageDownloadURL(value: String): Any?

    /** A URL (or Glide model) for a file or URL image, or null to load the value with its query encoded. */
    fun transformImageUrl(value: String): Any?

    fun getGlideRequestManager(): RequestManager?

    fun getEmbedView(embed: PageEmbed): View?

    fun getEmbedView(url: String, width: Int, height: Int): View?

    fun getHTMLSnippetView(snippet: PageSnippet, viewId: Int): View?

    /** True when the host handled a widget's request. */
    fun handleWidgetJSRequest(webView: CustomWebView, url: String): Boolean

    fun getViewerLayout(viewer: Viewer, parent: ViewGroup): View?

    /** Reloads the embedded component of the element; refreshSource is what the host handed on with the refresh. */
    fun refreshEmbedView(elementId: Int, refreshSource: Any?)

    fun getLifecycleOwner(): LifecycleOwner?

    fun getChromeClientHelper(): CustomWebChromeClient.ChromeClientHelper?
}
