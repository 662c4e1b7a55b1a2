/*
 * Builds a context whose resources use a given language code and that language's layout direction,
 * so right-to-left languages also flip layouts.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

/** A context in the app's chosen language. */
class ZCContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        @JvmStatic
        fun wrap(context: Context, language: String): ContextWrapper {
            val locale = Locale(language)
            // This sets the default locale for the whole process, so later default-locale
            // formatting elsewhere follows this language too.
            Locale.setDefault(locale)
            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            return ZCContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
