package com.zoho.creator.zml.android.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.net.Uri
import android.text.Spanned
import android.util.TypedValue
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.zoho.creator.zml.android.model.PageColumn
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageRow
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.ZMLPage

/** Unit, colour, drawable and list helpers shared by the ZML builders. */
object ZMLUtil {

    /** Logs widget URLs and lets WebView content be debugged. */
    var IS_DEBUG_MODE = false

    private val metrics get() = Resources.getSystem().displayMetrics

    fun dpToPx(dp: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()

    fun dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)

    fun spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)

    /** "12", "12px" or "12dp" (ZML sizes are in dp) as pixels; anything else gives defaultValue. */
    fun stringToPX(value: String?, defaultValue: Int): Int {
        val number = numberIn(value) ?: return defaultValue
        return dpToPx(number).toInt()
    }

    fun stringToInt(value: String?, defaultValue: Int): Int = numberIn(value)?.toInt() ?: defaultValue

    /** "50%", "12px" or "3.5" as a number; anything else gives defaultValue. */
    fun stringToFloat(value: String?, defaultValue: Float): Float = numberIn(value) ?: defaultValue

    private fun numberIn(value: String?): Float? =
        value?.trim()?.removeSuffix("%")?.removeSuffix("px")?.removeSuffix("dp")?.trim()?.toFloatOrNull()

    fun isTransparentColor(color: Int) = Color.alpha(color) == 0

    /** The colour with its lightness turned over, so light surfaces become dark and dark text light. */
    fun getDarkModeColor(color: Int): Int {
        if (isTransparentColor(color)) {
            return color
        }
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] = 1f - hsl[2]
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color))
    }

    /** The theme's accent colour, or a blue when the theme has none. */
    fun getAppThemeColor(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
            && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data else Color.parseColor("#1E88E5")
    }

    /** A CSS colour: "rgba(r,g,b,alpha)". */
    fun getRGBColorString(color: Int): String =
        "rgba(${Color.red(color)},${Color.green(color)},${Color.blue(color)},${Color.alpha(color) / 255f})"

    fun getGradientDrawable(color: Int, strokeWidth: Int, cornerRadius: Float): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        drawable.cornerRadius = cornerRadius
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, ColorUtils.blendARGB(color, Color.BLACK, 0.2f))
        }
        return drawable
    }

    /** A grey ripple over content, masked by the given shape (or the bounds when there is none). */
    fun getRippleDrawable(content: Drawable?, maskShape: Shape?): RippleDrawable {
        val mask = if (maskShape != null) ShapeDrawable(maskShape) else ShapeDrawable()
        return RippleDrawable(ColorStateList.valueOf(Color.parseColor("#33000000")), content, mask)
    }

    fun fromHTML(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The URL with each query value encoded (values may hold spaces or "&" as written in ZML). */
    fun getUrlWithEncodedQuery(url: String): String {
        val queryStart = url.indexOf('?')
        if (queryStart == -1 || queryStart == url.length - 1) {
            return url
        }
        val query = url.substring(queryStart + 1).split(Regex("&(?=[^&=]*=)")).joinToString("&") { pair ->
            val separator = pair.indexOf('=')
            if (separator == -1) pair else pair.substring(0, separator + 1) + Uri.encode(Uri.decode(pair.substring(separator + 1)))
        }
        return url.substring(0, queryStart + 1) + query
    }

    fun getGlideInstance(context: Context): RequestManager = Glide.with(context)

    fun getFloatFromArray(values: FloatArray?, index: Int, defaultValue: Float): Float =
        if (values != null && index >= 0 && index < values.size) values[index] else defaultValue

    fun <T> getValueFromList(list: List<T>?, index: Int, defaultValue: T?): T? =
        if (list != null && index >= 0 && index < list.size) list[index] else defaultValue

    fun isEmptyList(list: List<*>?) = list == null || list.isEmpty()

    fun getDeviceWidth() = metrics.widthPixels

    fun getDeviceHeight() = metrics.heightPixels

    /** The page's only element when it has one row holding one column holding one element. */
    fun getSingleElementInstance(page: ZMLPage): PageElement? {
        val row = page.pageRows.singleOrNull() ?: return null
        val column = (if (row.childCount == 1) row.getChildElement(0) else null) as? PageColumn ?: return null
        val element = if (column.childCount == 1) column.getChildElement(0) else null
        return if (element is PageRow || element is PageColumn) null else element
    }

    /** The page's only element when it is an HTML or URL snippet, marked as the page's single snippet. */
    fun getSingleSnippet(page: ZMLPage): PageSnippet? {
        val snippet = getSingleElementInstance(page) as? PageSnippet ?: return null
        snippet.isSingleSnippet = true
        return snippet
    }
}
