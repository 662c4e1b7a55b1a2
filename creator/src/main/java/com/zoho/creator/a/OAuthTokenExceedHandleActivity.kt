/*
 * Walks the user through freeing sign-in sessions when the token limit is hit, then returns to the
 * caller. The screen first shows numbered steps. Proceed hides them and loads the accounts page
 * that lists app sign-ins in the WebView. Done closes the activity with RESULT_OK. The inner
 * WebViewClient shows the top layout once a page whose URL holds the app-logins fragment finishes.
 * After any real page load it hides the progress bar and picks the WebView or the network-error
 * layout depending on connectivity. Reload requests the same URL again, and the info button
 * overlays a help frame repeating the steps.
 */
package com.zoho.creator.a

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

class OAuthTokenExceedHandleActivity : ZCBaseActivity() {

    private val appName = "Example App"
    /**
     * Used to build the target URL and also matched in onPageFinished to recognise that the
     * sessions page has loaded.
     */
    private val appLoginsUrlFragment = "#sessions/userapplogins"
    private val mobileSignedInDevicesUrl = "https://${ZOHOCreator.getDefaultAccountsDomain()}/u/h${appLoginsUrlFragment}"
    private lateinit var webView: WebView
    private lateinit var webViewLoginLayout: RelativeLayout
    private lateinit var topLayout: RelativeLayout
    private lateinit var webViewProgressBar: View
    private lateinit var networkErrorLayout: RelativeLayout

    override fun onCreate(savedInstanceStateForLoginScreen: Bundle?) {
        super.onCreate(savedInstanceStateForLoginScreen)

        setContentView(R.layout.activity_oauth_token_exceed_handle)
        webViewLoginLayout = findViewById(R.id.layoutForWebViewLogin)
        webView = findViewById(R.id.webview)
        webViewProgressBar = findViewById(R.id.progressBarForWebViewLoad)
        networkErrorLayout = findViewById(R.id.networkerrorlayoutlogin)
        val maxAuthExceedInfoLayout = findViewById<LinearLayout>(R.id.maxauthexceedinfolayout)
        val proceedButton = findViewById<Button>(R.id.proceedButton)
        val doneTextView = findViewById<TextView>(R.id.donetextview)
        topLayout = findViewById(R.id.maxauthexceedtoplayout)
        val infoButton = findViewById<ZCCustomTextView>(R.id.topmessageimageview)
        val reloadImageView = findViewById<View>(R.id.imageViewReloadForNetworklogin)

        val webViewSettings = webView.settings
        webViewSettings.javaScriptEnabled = true
        webViewSettings.domStorageEnabled = true
        webViewSettings.useWideViewPort = true
        // The mixed content mode is only read here, never changed
        webViewSettings.mixedContentMode
        webViewSettings.allowFileAccess = false
        webViewSettings.allowContentAccess = false
        webView.requestFocus(8)
        webView.webViewClient = SignInWebViewClient()
        webView.webChromeClient = WebChromeClient()
        // Lets pages loaded in this WebView set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        configureStepsScreen()

        proceedButton.setOnClickListener {
            // Any load still in flight is stopped first. The inline "Loading" page fills the
            // WebView until the accounts page replaces it.
            webView.stopLoading()
            webView.loadDataWithBaseURL(
                "",
                "<html><body><p style=font-size: 50%/>Loading... Please wait</p></body></html>",
                "text/html", "utf-8", ""
            )
            webView.loadUrl(mobileSignedInDevicesUrl)
            webView.visibility = View.VISIBLE
            // The steps panel is hidden only here, so once Proceed is tapped the WebView stays in
            // front.
            maxAuthExceedInfoLayout.visibility = View.GONE
            showProgressBar()
        }
        doneTextView.setOnClickListener {
            // The result only records that Done was tapped; nothing here checks that any session
            // was removed.
            setResult(RESULT_OK)
            finish()
        }
        reloadImageView.setOnClickListener {
            showProgressBar()
            webView.loadUrl(mobileSignedInDevicesUrl)
        }
        infoButton.setOnClickListener { showHelpUI() }
    }

    /**
     * Clearing the error layout here means a reload from the offline state swaps straight to the
     * spinner.
     */
    private fun showProgressBar() {
        webViewProgressBar.visibility = View.VISIBLE
        networkErrorLayout.visibility = View.GONE
    }

    /**
     * Connectivity is checked when a load finishes, not when it starts. A page that completes
     * while the device is offline therefore shows the error layout and hides the WebView
     * container.
     */
    private fun hideProgressBar() {
        webViewProgressBar.visibility = View.GONE
        if (ZCBaseUtil.isNetworkAvailable(this)) {
            webViewLoginLayout.visibility = View.VISIBLE
            networkErrorLayout.visibility = View.GONE
        } else {
            webViewLoginLayout.visibility = View.GONE
            networkErrorLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the four on-screen steps with HTML-styled text. Steps 2 and 3 keep the number and the
     * body in separate TextViews, and step 2 puts appName in bold.
     */
    private fun configureStepsScreen() {
        val descriptionsToBeDonePt1 = findViewById<TextView>(R.id.descriptionstobedone_pt1)
        val descriptionsToBeDonePt2 = findViewById<TextView>(R.id.descriptionstobedone_pt2)
        val descriptionsToBeDonePt2Content =
            findViewById<TextView>(R.id.descriptionstobedone_pt2_content)
        val descriptionsToBeDonePt3 = findViewById<TextView>(R.id.descriptionstobedone_pt3)
        val descriptionsToBeDonePt3Content =
            findViewById<TextView>(R.id.descriptionstobedone_pt3_content)
        val descriptionsToBeDonePt4 = findViewById<TextView>(R.id.descriptionstobedone_pt4)

        val descriptionsToBeDonePt2Text = "Search for <b>\"$appName\"</b> under App Sign-In<br>"

        descriptionsToBeDonePt1.text =
            Html.fromHtml("1. Go to <b>Example Identity</b><br>")
        descriptionsToBeDonePt2.text = Html.fromHtml("2. ")
        descriptionsToBeDonePt2Content.text =
            Html.fromHtml(descriptionsToBeDonePt2Text)
        descriptionsToBeDonePt3.text = Html.fromHtml("3. ")
        descriptionsToBeDonePt3Content.text = Html.fromHtml("Remove unused sessions<br>")
        descriptionsToBeDonePt4.text =
            Html.fromHtml("4. Tap <b>Done</b> ")
    }

    /**
     * Views are looked up and texts and the click listener are set again on every tap. The frame
     * repeats steps 2 to 4 of the main screen, renumbered 1 to 3. Its button only hides the frame
     * again.
     */
    private fun showHelpUI() {
        val removeAuthTokenFrame = findViewById<FrameLayout>(R.id.authremovalframelayout)
        removeAuthTokenFrame.visibility = View.VISIBLE
        val descriptionsOnFrameLayoutPt1 =
            findViewById<TextView>(R.id.descriptionsonframelayout_pt1)
        val descriptionsOnFrameLayoutPt1Content =
            findViewById<TextView>(R.id.descriptionsonframelayout_pt1_content)
        val descriptionsOnFrameLayoutPt2 =
            findViewById<TextView>(R.id.descriptionsonframelayout_pt2)
        val descriptionsOnFrameLayoutPt2Content =
            findViewById<TextView>(R.id.descriptionsonframelayout_pt2_content)
        val descriptionsOnFrameLayoutPt3 =
            findViewById<TextView>(R.id.descriptionsonframelayout_pt3)

        val descriptionsOnFrameLayoutPt1Text = "Search for <b>\"$appName\"</b> under App Sign-In<br>"

        descriptionsOnFrameLayoutPt1.text = Html.fromHtml("1. ")
        descriptionsOnFrameLayoutPt1Content.text =
            Html.fromHtml(descriptionsOnFrameLayoutPt1Text)
        descriptionsOnFrameLayoutPt2.text = Html.fromHtml("2. ")
        descriptionsOnFrameLayoutPt2Content.text = Html.fromHtml("Remove unused sessions<br>")
        descriptionsOnFrameLayoutPt3.text =
            Html.fromHtml("3. Tap <b>Done</b> ")
        val removalButton = findViewById<Button>(R.id.authremovalbutton)
        removalButton.setOnClickListener { removeAuthTokenFrame.visibility = View.GONE }
    }

    private inner class SignInWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Callbacks can still arrive while the activity is closing; they are ignored so no
            // views are touched then.
            if (isFinishing) {
                return
            }
            // Zoom and overview settings are applied only for URLs under this login prefix. They
            // are never reset, so later pages in the same WebView keep them.
            if (url.startsWith("https://login.sample.example/")) {
                val settings = view.settings
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (isFinishing) {
                return
            }
            // The top layout is only ever made visible here, never hidden again.
            if (url.contains(appLoginsUrlFragment)) {
                topLayout.visibility = View.VISIBLE
            }

            // Empty and about:blank URLs leave the progress bar showing; any other finished URL
            // hides it.
            if ((url != "") && (url != "about:blank")) {
                hideProgressBar()
            }
        }
    }
}
