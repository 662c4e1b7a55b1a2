package com.zoho.creator.ui.base

import android.view.View
import android.widget.TextView
import com.zoho.creator.framework.model.components.ZCComponent

object ZCComponentUtil {
    /**
     * Names the component in the loading view of its first load, when that view has a loading
     * text ("Loading <component>...").
     */
    @JvmStatic
    fun customizeLoadingUIForComponent(rootView: View?, component: ZCComponent?, asyncProperties: AsyncProperties) {
        val progressView = rootView?.findViewById<View>(asyncProperties.progressbarId) ?: return
        val name = component?.componentName ?: return
        progressView.findViewById<TextView>(R.id.textViewLoadingProgressBar)?.text =
            progressView.context.getString(R.string.ui_label_loading_component, name)
    }
}
