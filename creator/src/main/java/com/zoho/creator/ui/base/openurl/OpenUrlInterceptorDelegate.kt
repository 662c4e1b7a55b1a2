package com.zoho.creator.ui.base.openurl

import android.content.Intent
import android.os.Bundle
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl

/** The steps of opening a URL that the screen it was opened from may take over. */
interface OpenUrlInterceptorDelegate {
    /** A close or back script action; true when the screen handled it (false finishes the activity). */
    fun handleScriptCloseAction(): Boolean

    /** A refresh or reload script action. */
    fun performReloadAction(remainingOpenUrls: List<ZCOpenUrl>?)

    /** True when the screen shows [component] itself. */
    fun handleOpenURLComponentLoading(component: ZCComponent, windowType: ZCOpenUrl.WindowType, extras: Bundle, sectionList: List<ZCSection>?): Boolean

    /** True when [component] is the one already shown and was reloaded instead. */
    fun handleSameComponentLoadingIfSame(component: ZCComponent, requestCode: Int): Boolean

    /** True when the screen started the intent itself. */
    fun handleOpenURLIntentExecution(intent: Intent, windowType: ZCOpenUrl.WindowType, requestCode: Int): Boolean
}
