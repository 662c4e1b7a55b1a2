/*
 * Turns a broadcast's recordings into attachment models and hands them to the attachment gallery's
 * adapter. Each recording with a file id becomes one model whose download url, uri and sdcard path
 * all point at the download server's web download endpoint. Its clientMap carries a JSON flag
 * message, the file id and a service name. The finished list is copied through JSON before the
 * adapter receives it.
 */
package com.zoho.zohopulse.main.event

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.zohopulse.adapter.GalleryRecAdapter
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.main.model.AttachmentsModel
import com.zoho.zohopulse.main.model.RecordingModel
import com.zoho.zohopulse.volley.AppController

import org.json.JSONObject

internal class SetAttachmentsTask(
    private val recordingsList: ArrayList<RecordingModel>?,
    private val activity: BroadcastRedirectActivity,
) : () -> Unit {

    override fun invoke() {
        val imageUploadModelTempArray: ArrayList<AttachmentsModel> = ArrayList()
        // A null or empty list yields no models, so the adapter is not updated and keeps whatever
        // it already shows.
        recordingsList?.takeIf { it.isNotEmpty() }?.forEach {
            // Recordings without a file id are skipped, which also keeps the later fileId!! in
            // clientMap from failing.
            if (!it.fileId.isNullOrEmpty()) {
                val broadcastUrl = BuildConstants.DOWNLOAD_SERVER_URL + "/webdownload"
                val imageUploadModel = AttachmentsModel().apply {
                    fileId = it.fileId
                    downloadUrl = broadcastUrl
                    contentType = it.contentType
                    isComment = false
                    // A missing dimension, or the literal text "null", becomes 0; for example,
                    // imgHeight "720" gives 720 and "null" gives 0.
                    height = if (!it.imgHeight.isNullOrEmpty() && it.imgHeight != "null") {
                        it.imgHeight!!.toInt()
                    } else {
                        0
                    }
                    width = if (!it.imgWidth.isNullOrEmpty() && it.imgWidth != "null") {
                        it.imgWidth!!.toInt()
                    } else {
                        0
                    }
                    extension = it.extension
                    name = it.fileName
                    // A known file size is formatted into a unit string; otherwise the label reads
                    // "processing".
                    size =
                        if (!it.fileSize.isNullOrEmpty() && it.fileSize != "null") {
                            CommonUtils.getFileSizeInUnit(it.fileSize!!.toLong())
                        } else {
                            "processing"
                        }
                    thumbnail = it.thumbnailId
                    uri = broadcastUrl
                    sdcardPath = broadcastUrl
                    canDelete = false
                    val jsonObject = JSONObject()
                    jsonObject.put("scopeID", AppController.getInstance().currentScopeId)
                    jsonObject.put("isComment", false)
                    jsonObject.put("size", "original")
                    jsonObject.put("isBroadcast", true)
                    jsonObject.put("loadInPlayer", "true")
                    jsonObject.put("forDownload", "true")
                    // Header-style pairs: the serialized flags under x-cli-msg, the recording's
                    // file id under event-id, and CNT under x-service.
                    clientMap = hashMapOf(
                        "x-cli-msg" to jsonObject.toString(),
                        "event-id" to it.fileId!!,
                        "x-service" to "CNT",
                    )
                }
                imageUploadModelTempArray.add(imageUploadModel)
            }
        }
        if (imageUploadModelTempArray.isNotEmpty()) {
            // Stays null if the conversion throws or returns null, and that null is still passed
            // to the adapter below.
            var imageUploadModelArray: ArrayList<AttachmentsModel>? = null
            try {
                val attachmentsArray =
                    UtilityFunctions.convertListToJsonArray(imageUploadModelTempArray)
                if (attachmentsArray != null) {
                    // Round-trip through JSON to get a copy of the attachment list
                    imageUploadModelArray = Gson().fromJson<ArrayList<AttachmentsModel>>(
                        attachmentsArray.toString(),
                        object : TypeToken<ArrayList<AttachmentsModel>>() {}.type,
                    )
                }
            } catch (ex: Exception) {
                // Failures are only logged, and the method carries on with a null list.
                PrintStackTrack.printStackTrack(ex)
            }
            // Nothing is set unless the gallery already has an adapter. That adapter is cast to
            // GalleryRecAdapter, and the attachment strip is first switched to a horizontal list.
            if (activity.broadcastRedirectBinding.attachmentBottomSheet.attachmentGridLayout.galleryRecView.adapter != null) {
                activity.broadcastRedirectBinding.attachmentLayout.layoutManager =
                    LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL,
                        false,
                    )
                (activity.broadcastRedirectBinding.attachmentBottomSheet.attachmentGridLayout.galleryRecView.adapter as GalleryRecAdapter).setImageUploadModelArray(
                    imageUploadModelArray,
                )
            }
        }
    }
}
