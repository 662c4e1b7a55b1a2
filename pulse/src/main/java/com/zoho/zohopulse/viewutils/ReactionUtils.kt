/*
 * Renders reactions as a row of coloured counts. The model-list overload serializes its list with
 * Gson into a JSONArray and passes it to the JSON overload, so both draw alike and a null list
 * draws nothing.
 */
package com.zoho.zohopulse.viewutils

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zoho.zohopulse.commonUtils.getColorCode
import com.google.gson.Gson
import com.zoho.zohopulse.main.model.ReactionsItemModel
import org.json.JSONArray

object ReactionUtils {
    /** The same, for reactions as models. */
    @JvmStatic
    fun addViewToLayLikeReaction(layout: LinearLayout, reactions: List<ReactionsItemModel>?) =
        addViewToLayLikeReaction(layout, JSONArray(Gson().toJson(reactions.orEmpty())))

    /** One dot per reaction type, in its colour, with its count: `[{"type":"LOVE","count":2}]`. */
    @JvmStatic
    fun addViewToLayLikeReaction(layout: LinearLayout, reactions: JSONArray) {
        // Clearing first lets the same layout be bound again without stacking old dots.
        layout.removeAllViews()
        for (i in 0 until reactions.length()) {
            val reaction = reactions.optJSONObject(i) ?: continue
            layout.addView(TextView(layout.context).apply {
                text = "● " + reaction.optInt("count")
                setTextColor(ContextCompat.getColor(context, reaction.optString("type").getColorCode()))
                setPadding(0, 0, 12, 0)
            })
        }
        // Visibility follows the array's length, not the dots added, so entries that aren't
        // objects still make the row visible.
        layout.visibility = if (reactions.length() > 0) View.VISIBLE else View.GONE
    }
}
