package com.zoho.creator.ui.base.viewmodel

import android.app.Application
import android.graphics.BitmapFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.FilePreviewUtil
import java.io.File

/**
 * The files of one record shown in the file preview: every file, image, signature, audio or video
 * value of the record (or the tapped value alone when the record is not in the report).
 */
class FilePreviewActivityViewModel(application: Application) : AndroidViewModel(application) {

    /** One previewed file. Its details are read by [init], which marks its info as set. */
    class FilePreviewItem(val recordValue: ZCRecordValue, val report: ZCReport, val recordId: String) {
        var isFileInfoSet = false
        var displayFileName = ""
        var displayFileNameWithoutExt = ""
        var fileExtension = ""
        var fileType = FilePreviewUtil.FileType.UNKNOWN
        /** The size as text ("12.5 KB"), or "" when it is not known. */
        var fileSize = ""
        var imageWidth = 0
        var imageHeight = 0
        private var initialized = false

        /** The path of the file on the server (the value without any folder prefix). */
        val filePath: String
            get() = recordValue.value ?: ""

        fun init() {
            if (initialized) {
                return
            }
            initialized = true
            displayFileName = filePath.substringAfterLast("/")
            displayFileNameWithoutExt = displayFileName.substringBeforeLast(".")
            fileExtension = displayFileName.substringAfterLast(".", "").uppercase()
            fileType = FilePreviewUtil.getFileType(fileExtension)
            val localPath = recordValue.filePath
            if (!localPath.isNullOrEmpty() && File(localPath).exists()) {
                readFile(File(localPath))
            }
            isFileInfoSet = true
        }

        /** Reads the size, and an image's dimensions, from a copy of the file on the device. */
        fun readFile(file: File) {
            fileSize = formatSize(file.length())
            if (fileType == FilePreviewUtil.FileType.IMAGE) {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.path, options)
                imageWidth = options.outWidth
                imageHeight = options.outHeight
            }
        }

        /** Where the file is downloaded from. */
        fun getDownloadURLPair(): URLPair {
            return ZOHOCreator.getFileDownloadURLPair(filePath, report.appOwner, report.appLinkName, report.componentLinkName,
                true, recordValue.field.fieldName, recordId, null, recordId, report.zcApp)
        }

        private fun formatSize(bytes: Long): String {
            return when {
                bytes >= 1024 * 1024 -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
                bytes >= 1024 -> String.format("%.1f KB", bytes / 1024.0)
                else -> "$bytes B"
            }
        }
    }

    val previewItems = MutableLiveData<List<FilePreviewItem>>()
    val currentItem = MutableLiveData<FilePreviewItem?>()
    var currentItemPos = 0

    fun initModels(baseReport: ZCReport, recordId: String, dataBlock: ZCDatablock?,
                   subFormReportProperties: SubFormReportProperties?, recordValue: ZCRecordValue) {
        if (previewItems.value != null) {
            return
        }
        val fileTypes = setOf(ZCFieldType.FILE_UPLOAD, ZCFieldType.IMAGE, ZCFieldType.SIGNATURE, ZCFieldType.AUDIO, ZCFieldType.VIDEO)
        val record = baseReport.records?.firstOrNull { it.recordId == recordId }
        val values = record?.values?.filter { it.field?.type in fileTypes && !it.value.isNullOrEmpty() }
            ?.takeIf { it.contains(recordValue) } ?: listOf(recordValue)
        val items = values.map { FilePreviewItem(it, baseReport, recordId) }
        currentItemPos = values.indexOf(recordValue).coerceAtLeast(0)
        previewItems.value = items
        currentItem.value = items.getOrNull(currentItemPos)
    }
}
