/*
 * Shows the terms of service from a bundled HTML asset inside a WebView under a toolbar with an up
 * arrow. onCreate sets the layout, then initView binds the views and action bar, and only after
 * that does loadTos set the title and load the page. Leaving the activity is handled both by the
 * toolbar's home item and by a click handler for back_btn.
 */
package com.zoho.zohopulse.main.privacy

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar

import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.viewutils.CustomTextView

class TermsOfServiceMHC : ParentActivity(), View.OnClickListener {
    private var toolbar: Toolbar? = null
    private var webView: WebView? = null
    private var titleName: CustomTextView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tos_mhc)
        initView()
        loadTos()
    }

    private fun initView() {
        // Any exception during binding, such as a missing action bar, is only logged, so onCreate
        // still goes on to loadTos.
        try {
            webView = findViewById(R.id.web_view)
            titleName = findViewById(R.id.title_name)
            progressBar = findViewById(R.id.progress_bar)
            toolbar = findViewById(R.id.tool_bar_rl)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    private fun loadTos() {
        titleName?.setText(getString(R.string.terms_of_service))
        setPrivacyUrl()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_btn -> {
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // onBackPressed is called for the up arrow, and the item is still passed on to the
        // superclass afterwards.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setPrivacyUrl() {
        webView!!.setScrollContainer(true)
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.isHorizontalScrollBarEnabled = true
        webView!!.settings.setSupportMultipleWindows(true)
        // With a WebViewClient set, links opened from the page load inside this WebView instead of
        // being handed to an outside browser.
        webView!!.setWebViewClient(object : WebViewClient() {})
        webView!!.loadUrl("file:///android_asset/tos.html")
    }
}
