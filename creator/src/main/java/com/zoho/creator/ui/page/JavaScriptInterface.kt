/*
 * Bridges a page's JavaScript to the host activity. Each exposed method takes a URL string from
 * the script and handles it on the UI thread. openURL passes it to ZCBaseUtil.openUrl with a
 * new-window type and the held fragment. handleClickToOptions sends it as a browsable VIEW intent.
 */
package com.zoho.creator.ui.page

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

class JavaScriptInterface(
    private val mActivity: ZCBaseActivity,
    private val zcFragment: ZCFragment
) {

    @JavascriptInterface
    @Throws(ZCException::class)
    fun openURL(string: String?) {
        // Bridge methods run on a WebView background thread, so the work is posted to the UI
        // thread and the call returns before the URL opens.
        this.mActivity.runOnUiThread {
            ZCBaseUtil.openUrl(
                string,
                mActivity,
                null,
                ZCOpenUrl.WindowType.NEW_WINDOW,
                "",
                27,
                false,
                null,
                false,
                zcFragment,
                null,
                false
            )
        }
    }

    @JavascriptInterface
    fun handleClickToOptions(string: String?) {
        mActivity.runOnUiThread {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(string)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector lets the system pick the target from the URI and
                // category alone.
                intent.component = null
                intent.selector = null
                mActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No activity can handle the URI; ignored.
            }
        }
    }

}
