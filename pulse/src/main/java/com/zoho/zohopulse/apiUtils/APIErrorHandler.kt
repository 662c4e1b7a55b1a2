package com.zoho.zohopulse.apiUtils

import android.content.Context
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.StringUtils
import org.json.JSONObject

/** Shows the reason a failed API reply gives, or a generic message when it gives none. */
class APIErrorHandler(private val context: Context) {
    fun handleErrorAndShowMessage(response: JSONObject?) {
        val reason = response?.optString("reason", "")
        CommonUtilUI.showToast(if (StringUtils.isEmpty(reason)) context.getString(R.string.something_went_wrong) else reason)
    }
}
