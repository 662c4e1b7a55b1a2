/*
 * Turns one open-URL string into an OpenUrlUtil result: an export-server download, a creator image
 * download, an unhandled URL, or an OpenUrlInfo for a script action or a component. parse sorts by
 * prefix, reduces a creator web address to its path, query and fragment, then reads an optional
 * leading owner/app path and the hash part after it. applyQuery fills actions and leftover
 * parameters, and scriptActionOf maps script names. The current application supplies owner, app
 * and environment unless the path names its own.
 */
package com.zoho.creator.ui.base

import android.net.Uri
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.page.ZCHtmlTag
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Reads an open URL. The forms it knows:
 * - `#Script:page.close` (also page.back, page.refresh, page.reload, dialog.close, the
 *   `page.parent.*` forms, and `page.open?url=<encoded url>`): a script action;
 * - `#Form:<link>`, `#Report:<link>` (or `#View:`), `#Page:<link>`, `#Section:<link>`: a component
 *   of the current application, with an optional `?query`;
 * - `/<owner>[/environment/<env>]/<app>/` followed by one of the above, on its own or after the
 *   creator server's address: the same in another application (nothing after it opens the
 *   application itself).
 * Query keys: `zc_LoadIn=dialog` opens in a popup; `zc_NextUrl` is handed to the opened screen;
 * `zc_Action` is `export` (with `zc_ExportType` pdf/print/xls/csv, `zc_FileName`,
 * `zc_Orientation`, `zc_PdfSize`), `record_pdf`, `record_print`, `record_summary` or
 * `record_edit`. A creator-server `downloadfile` link is an image download, an export-server
 * link a file download; anything else is left to the browser or another app.
 */
class DefaultOpenUrlParser(private val htmlTag: ZCHtmlTag?) {

    fun parse(openUrl: ZCOpenUrl, currentApplication: ZCApplication?): OpenUrlUtil.BaseUrlInfo {
        val url = openUrl.openUrlValue?.trim() ?: ""
        // A missing window type means a new window for every result below.
        val windowType = openUrl.openUrlWindowType ?: ZCOpenUrl.WindowType.NEW_WINDOW
        // Export-server links are tested first, so they stay downloads even if they would also
        // parse as creator links.
        if (url.startsWith(ZCBaseUtil.getCreatorExportServerDomainWithPrefix())) {
            return OpenUrlUtil.ImageDownloadUrl(url, windowType, ZCBaseUtil.getFileNameFromCreatorUrl(url, null), null)
        }
        var path = url
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (!ZOHOCreator.isCreatorLiveUrl(url)) {
                return OpenUrlUtil.UnHandledUrl(url, windowType)
            }
            if (url.contains("/downloadfile", ignoreCase = true) || url.contains("DownloadFileFromMig")) {
                return OpenUrlUtil.MobileImageDownloadUrl(url, windowType)
            }
            val uri = Uri.parse(url)
            path = (uri.encodedPath ?: "/") + (uri.encodedQuery?.let { "?$it" } ?: "") + (uri.encodedFragment?.let { "#$it" } ?: "")
        } else if (!path.startsWith("/") && !path.startsWith("#")) {
            return OpenUrlUtil.UnHandledUrl(url, windowType)
        }

        val info = OpenUrlUtil.OpenUrlInfo(url, windowType)
        info.htmlTag = htmlTag
        info.appOwnerName = currentApplication?.appOwner
        info.appLinkName = currentApplication?.appLinkName
        // Defaults from the current application, replaced below when the URL starts with its own
        // owner path; with no application the environment is PRODUCTION.
        info.environment = currentApplication?.currentEnvironment ?: ZCEnvironment.PRODUCTION

        var hashPart = path
        if (path.startsWith("/")) {
            hashPart = path.substringAfter("#", "")
            // Example: /jo/environment/development/crm/#Page:home gives segments [jo, environment,
            // development, crm], so owner jo, the environment whose enum name matches development
            // ignoring case, and app crm at index 3.
            val segments = path.substringBefore("#").substringBefore("?").split("/").filter { it.isNotEmpty() }
            if (segments.isEmpty()) {
                return OpenUrlUtil.UnHandledUrl(url, windowType)
            }
            info.appOwnerName = segments[0]
            var index = 1
            info.environment = ZCEnvironment.PRODUCTION
            // More than two segments are needed so segments[2] exists; with just
            // /owner/environment the word environment is taken as the app name.
            if (segments.size > 2 && segments[1] == "environment") {
                info.environment = ZCEnvironment.values().firstOrNull { it.name.equals(segments[2], true) } ?: ZCEnvironment.PRODUCTION
                index = 3
            }
            info.appLinkName = segments.getOrNull(index)
            // A query on the path itself is read only when there is no hash part; with one, only
            // the query after the target applies.
            if (hashPart.isEmpty() && path.contains("?")) {
                applyQuery(info, path.substringAfter("?"))
            }
        } else {
            hashPart = path.removePrefix("#")
        }
        // No hash part returns the info with no component or script set.
        if (hashPart.isEmpty()) {
            return info
        }

        val target = hashPart.substringBefore("?")
        val query = if (hashPart.contains("?")) hashPart.substringAfter("?") else null
        val kind = target.substringBefore(":")
        // Without a colon the name is empty, so #Form yields a FORM with a null componentLinkName.
        val name = target.substringAfter(":", "")
        if (kind.equals("Script", ignoreCase = true)) {
            info.scriptAction = scriptActionOf(name)
            if (info.scriptAction == OpenUrlUtil.ScriptAction.PAGE_OPEN_URL) {
                // The leading ? lets Uri decode the url parameter, so url=a%20b gives a b.
                info.scriptActionURL = query?.let { Uri.parse("?$it").getQueryParameter("url") }
            }
            return info
        }
        info.componentLinkName = name.ifEmpty { null }
        // Matched ignoring case; Section sets only the section flag and leaves componentType
        // unset, and an unknown kind discards the whole info.
        when (kind.lowercase()) {
            "form" -> info.componentType = ZCComponentType.FORM
            "report", "view" -> info.componentType = ZCComponentType.REPORT
            "page" -> info.componentType = ZCComponentType.PAGE
            "section" -> info.isSectionUrl = true
            else -> return OpenUrlUtil.UnHandledUrl(url, windowType)
        }
        if (query != null) {
            applyQuery(info, query)
        }
        return info
    }

    private fun applyQuery(info: OpenUrlUtil.OpenUrlInfo, query: String) {
        val params = Uri.parse("?$query")
        // Keys used here are kept out of queryString; zc_LoadIn is not among them, so it passes on
        // with the rest.
        val ownKeys = setOf("zc_Action", "zc_ExportType", "zc_FileName", "zc_Orientation", "zc_PdfSize", "zc_NextUrl")
        if (ZCBaseUtil.isQueryHasPopupWindowParam(query)) {
            info.windowType = ZCOpenUrl.WindowType.POPUP_WINDOW
        }
        info.zcNextUrlInfo = params.getQueryParameter("zc_NextUrl")
        when (params.getQueryParameter("zc_Action")?.lowercase()) {
            "export" -> {
                info.componentAction = OpenUrlUtil.ComponentAction.EXPORT
                // An export with no zc_ExportType defaults to pdf; an unknown zc_Action leaves
                // componentAction unset.
                info.exportAction = params.getQueryParameter("zc_ExportType") ?: "pdf"
            }
            "record_pdf" -> info.componentAction = OpenUrlUtil.ComponentAction.REPORT_PDF
            "record_print" -> info.componentAction = OpenUrlUtil.ComponentAction.REPORT_PRINT
            "record_summary" -> info.componentAction = OpenUrlUtil.ComponentAction.RECORD_SUMMARY
            "record_edit" -> info.isRecordEditUrl = true
        }
        info.fileName = params.getQueryParameter("zc_FileName")
        info.pdfOrientation = params.getQueryParameter("zc_Orientation")
        info.pdfSize = params.getQueryParameter("zc_PdfSize")
        // Remaining pairs stay encoded and in order, so zc_Action=export&a=1&&b=2 becomes a=1&b=2;
        // nothing left gives null.
        val rest = query.split("&").filter { it.isNotEmpty() && it.substringBefore("=") !in ownKeys }
        info.queryString = if (rest.isEmpty()) null else rest.joinToString("&")
    }

    private fun scriptActionOf(name: String): OpenUrlUtil.ScriptAction? {
        // Matched ignoring case; an unknown name gives null, and parse still returns the info with
        // a null scriptAction.
        return when (name.lowercase()) {
            "page.back" -> OpenUrlUtil.ScriptAction.PAGE_BACK
            "page.parent.back" -> OpenUrlUtil.ScriptAction.PAGE_PARENT_BACK
            "page.close" -> OpenUrlUtil.ScriptAction.PAGE_CLOSE
            "page.parent.close" -> OpenUrlUtil.ScriptAction.PAGE_PARENT_CLOSE
            "dialog.close" -> OpenUrlUtil.ScriptAction.DIALOG_CLOSE
            "page.refresh" -> OpenUrlUtil.ScriptAction.PAGE_REFRESH
            "page.parent.refresh" -> OpenUrlUtil.ScriptAction.PAGE_PARENT_REFRESH
            "page.reload" -> OpenUrlUtil.ScriptAction.PAGE_RELOAD
            "page.parent.reload" -> OpenUrlUtil.ScriptAction.PAGE_PARENT_RELOAD
            "page.open" -> OpenUrlUtil.ScriptAction.PAGE_OPEN_URL
            else -> null
        }
    }
}
