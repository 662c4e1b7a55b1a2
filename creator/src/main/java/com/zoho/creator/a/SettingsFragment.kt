/*
 * Fills one title and one text from the LOAD_SCREEN argument: "settings_about" gives the about
 * page, and any other value, or no arguments at all, gives the privacy page. The inflated view is
 * kept for getFragmentView, and because the content never changes, reloadComponent does nothing.
 */
package com.zoho.creator.a

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

/**
 * A settings page that only informs (LOAD_SCREEN): privacy tells what the app sends (no analytics
 * service is built in), about names the app and its version.
 */
class SettingsFragment : ZCFragment() {

    private var fragmentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_info, container, false)
        fragmentView = view
        val context = inflater.context
        val title: String
        val text: String
        if (arguments?.getString("LOAD_SCREEN") == "settings_about") {
            title = getString(R.string.settings_label_about)
            // Reads this package's own version name, so for version 5.2 the text is the app name,
            // a space and "5.2".
            text = getString(R.string.ui_label_appname) + " " + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } else {
            title = getString(R.string.settings_label_privacy)
            text = getString(R.string.settings_message_privacy_noanalytics)

        }
        view.findViewById<ZCCustomTextView>(R.id.settings_info_title).text = title
        view.findViewById<ZCCustomTextView>(R.id.settings_info_text).text = text
        return view
    }

    override fun getFragmentView(): View? = fragmentView

    override fun reloadComponent() {}
}
