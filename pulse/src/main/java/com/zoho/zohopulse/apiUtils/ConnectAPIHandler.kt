/*
 * Builds server links for link-preview pictures and PDF exports from a Bundle of string
 * parameters.
 */
package com.zoho.zohopulse.apiUtils

import android.net.Uri
import android.os.Bundle
import com.zoho.zohopulse.commonUtils.constants.BuildConstants

/** Links to files the server serves: link-preview pictures and exported PDFs. */
object ConnectAPIHandler {
    @JvmStatic
    fun linkImage(params: Bundle): String = url("api/linkImage", params, "scopeID", "fileId")

    @JvmStatic
    fun exportToPdf(params: Bundle): String = url("api/exportToPdf", params, "scopeID", "exportId")

    private fun url(path: String, params: Bundle, vararg keys: String): String {
        val builder = Uri.parse(BuildConstants.PULSE_API_URL + path).buildUpon()
        // Each key is read from params, and a missing one gives an empty value. For example,
        // scopeID "7" with no fileId yields api/linkImage?scopeID=7&fileId=.
        keys.forEach { builder.appendQueryParameter(it, params.getString(it).orEmpty()) }
        return builder.build().toString()
    }
}
