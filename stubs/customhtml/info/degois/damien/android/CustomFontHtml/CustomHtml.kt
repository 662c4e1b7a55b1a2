package info.degois.damien.android.CustomFontHtml

import android.content.Context
import android.text.Html
import android.text.Spanned

/**
 * Stand-in for the custom-font HTML helper (outside code, not served): the member the report
 * screens call, turning a subform's HTML into styled text through the platform's HTML parser with
 * the given image and tag handlers. Fonts named in the HTML are not applied.
 */
object CustomHtml {

    @JvmStatic
    fun fromHtml(source: String?, flags: Int, context: Context?, imageGetter: Html.ImageGetter?, tagHandler: Html.TagHandler?): Spanned {
        return Html.fromHtml(source ?: "", flags, imageGetter, tagHandler)
    }
}
