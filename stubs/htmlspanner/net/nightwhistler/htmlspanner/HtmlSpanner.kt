package net.nightwhistler.htmlspanner

import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * Stand-in for the HTML spanner library (a changed build that no registry serves): the member the
 * report screens call, turning rich text into styled text through the platform's HTML parser, with
 * the given image getter for inline images.
 */
class HtmlSpanner(private val imageGetter: Html.ImageGetter?) {

    fun fromHtml(html: String?): Spannable {
        return SpannableStringBuilder(Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_COMPACT, imageGetter, null))
    }
}
