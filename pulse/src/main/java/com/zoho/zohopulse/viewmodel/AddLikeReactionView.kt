/*
 * Passes the layout and reactions array unchanged to ReactionUtils.addViewToLayLikeReaction.
 */
package com.zoho.zohopulse.viewmodel

import android.widget.LinearLayout
import com.zoho.zohopulse.viewutils.ReactionUtils
import org.json.JSONArray

internal fun addLikeReactionView(linearLayout: LinearLayout,reactions: JSONArray)
{
    ReactionUtils.addViewToLayLikeReaction(linearLayout,reactions)

}
