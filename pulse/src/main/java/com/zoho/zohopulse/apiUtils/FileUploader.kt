/*
 * Sends one file as a multipart form part named "file" to the upload endpoint of the app's current
 * scope, with the user agent and sign-in token. upload returns the raw response, and uploadedId
 * reads the new file's id out of it and closes it.
 */
package com.zoho.zohopulse.apiUtils

import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils
import com.zoho.zohopulse.volley.AppController
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/** Uploads one file to the server (blocking); the reply names it: `{"uploadFiles":{"uploadedFiles":[id]}}`. */
object FileUploader {
    /**
     * Blocks the calling thread; the caller must close the returned Response.
     */
    fun upload(file: File): Response {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType())).build()
        val request = Request.Builder()
            .url(BuildConstants.PULSE_API_URL + "api/uploadFiles?scopeID=" + AppController.getInstance().currentScopeId)
            .addHeader("User-Agent", ApiUtils.getUserAgent())
            .addHeader("Authorization", "Zoho-oauthtoken " + IAMSDKUtils(AppController.getInstance()).getToken(AppController.getInstance()))
            .post(body).build()
        return OkHttpClient().newCall(request).execute()
    }

    /** The id of the uploaded file in a successful reply, or null. */
    fun uploadedId(file: File): String? = upload(file).use { response ->
        if (!response.isSuccessful) return null
        // Takes the first entry of uploadedFiles. A missing object or array gives null, and an
        // empty array gives an empty string.
        org.json.JSONObject(response.body!!.string()).optJSONObject("uploadFiles")?.optJSONArray("uploadedFiles")?.optString(0)
    }
}
