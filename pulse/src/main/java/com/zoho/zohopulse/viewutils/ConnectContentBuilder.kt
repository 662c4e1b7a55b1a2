package com.zoho.zohopulse.viewutils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import org.json.JSONObject

/** Builds the styled text of server messages. */
class ConnectContentBuilder {
    /**
     * A reason text whose `{key}` placeholders name people or things in [items] (`{key: {"name"}}`):
     * each becomes that name in bold. "{0} reported this" with {"0":{"name":"Ben"}} gives "**Ben** reported this".
     */
    fun setSpannableReasonText(context: Context, msg: String?, items: JSONObject, isClickable: Boolean, isComment: Boolean,
                               streamId: String?, commentId: String?, position: Int, isReply: Boolean): CharSequence {
        val text = SpannableStringBuilder(msg.orEmpty())
        val placeholder = Regex("\\{([^{}]+)\\}")
        var match = placeholder.find(text)
        while (match != null) {
            val item = items.optJSONObject(match.groupValues[1])
            if (item == null) {
                match = placeholder.find(text, match.range.last + 1)
                continue
            }
            val name = item.optString("name")
            text.replace(match.range.first, match.range.last + 1, name)
            text.setSpan(StyleSpan(Typeface.BOLD), match.range.first, match.range.first + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            match = placeholder.find(text, match.range.first + name.length)
        }
        return text
    }
}
