/*
 * Downloads one record image in the background and reports each stage to a UICallback. A caller
 * builds a FileDownloadDataHolderForReport with constructFileMappingHolder and passes it to
 * downloadImageUsingAsyncTask. That method starts an ImageDownloadTask on the thread pool and
 * returns it at once. The task builds a download URL pair from the holder's report, field and
 * record, downloads the bitmap in doInBackground, and sends onLoadingStarted, onLoadingFinished or
 * onCancelled on the main thread. The returned task is also an AsyncTaskInterface, so a view can
 * cancel it or compare its imageUrl with the image the view now expects.
 */
package com.zoho.creator.ui.base

import android.graphics.Bitmap
import android.os.AsyncTask
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator

/** Downloads the images of report records (with the user's token) and tells a UI callback. */
object ImageDownloadUtil {

    /** What one record image is: its record, value, report and where it is fetched from. */
    class FileDownloadDataHolderForReport(
        val recordId: String,
        val recordValue: ZCRecordValue,
        val zcReport: ZCReport,
        val reportHolderObject: Any?,
        val urlString: String?,
        val imgPosition: Int
    )

    /** A running image download, so that a view can tell which download is its own. */
    interface AsyncTaskInterface {
        /**
         * This is the urlString of the holder the task was built from, and it may be null.
         */
        val imageUrl: String?

        fun cancelTask()
    }

    /**
     * Every method has a default body, so an implementer overrides only what it needs. The default
     * onLoadingFinished relies on removeProgressBar and setImageToBitmap, so overriding those two
     * changes its result.
     */
    interface UICallback {
        fun onLoadingStarted() {}

        /** By default the loader goes and a downloaded image is set (as the file at position 0). */
        fun onLoadingFinished(asyncTaskInterface: AsyncTaskInterface, bitmap: Bitmap?) {
            removeProgressBar()
            if (bitmap != null) {
                // A null imageUrl is passed on as an empty string.
                setImageToBitmap(bitmap, asyncTaskInterface.imageUrl ?: "", 0)
            }
        }

        /**
         * By default, a cancel only removes the progress bar and sets no image.
         */
        fun onCancelled() {
            removeProgressBar()
        }

        fun removeProgressBar() {}

        fun setImageToBitmap(bitmap: Bitmap, singleMediaValueField: String, posTobePicked: Int) {}

        fun callSummaryPreviewActivity(imageUrl: String?, posTobePicked: Int) {}

        fun retryImageDownload() {}
    }

    /**
     * AsyncTask is deprecated on the platform; the warning is suppressed for this class.
     */
    @Suppress("DEPRECATION")
    class ImageDownloadTask(
        private val holder: FileDownloadDataHolderForReport,
        private val imageSize: String?,
        private val callback: UICallback
    ) : AsyncTask<Any, Any, Bitmap?>(), AsyncTaskInterface {

        override val imageUrl: String? get() = holder.urlString

        override fun cancelTask() {
            // With true, the worker thread may be interrupted. After a cancel, AsyncTask calls
            // onCancelled instead of onPostExecute, so onLoadingFinished is not called.
            cancel(true)
        }

        override fun onPreExecute() {
            callback.onLoadingStarted()
        }

        override fun doInBackground(vararg params: Any): Bitmap? {
            // A holder without a path gives a null bitmap, which still reaches onLoadingFinished;
            // the default callback then only removes the progress bar.
            val urlPair = getImageURLPair(holder, imageSize) ?: return null
            return ZCBaseUtil.downloadBitmapFromUrl(urlPair, false, true, imageSize, true, false)
        }

        override fun onPostExecute(result: Bitmap?) {
            callback.onLoadingFinished(this, result)
        }

        override fun onCancelled() {
            callback.onCancelled()
        }
    }

    /** The holder of the image [urlString] (a file path on the server) of a record value. */
    @JvmStatic
    fun constructFileMappingHolder(recordId: String, recordValue: ZCRecordValue, zcReport: ZCReport?, holderObject: Any?,
                                   urlString: String?, position: Int): FileDownloadDataHolderForReport {
        // The report is chosen in this order: the one given, then the base view of the value's
        // field, then the current view. If all three are null, the !! throws.
        val report = zcReport ?: recordValue.field?.baseView ?: ZOHOCreator.currentView!!
        return FileDownloadDataHolderForReport(recordId, recordValue, report, holderObject, urlString, position)
    }

    @JvmStatic
    fun downloadImageUsingAsyncTask(activity: AppCompatActivity, holder: FileDownloadDataHolderForReport, imageSize: String?,
                                    isOfflineFlow: Boolean, callback: UICallback): ImageDownloadTask {
        val task = ImageDownloadTask(holder, imageSize, callback)
        // THREAD_POOL_EXECUTOR lets several downloads run at the same time, instead of one after
        // another on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        return task
    }

    private fun getImageURLPair(holder: FileDownloadDataHolderForReport, imageSize: String?): URLPair? {
        // Without a path there is nothing to build a URL from, so the download is skipped.
        val path = holder.urlString ?: return null
        val report = holder.zcReport
        return ZOHOCreator.getFileDownloadURLPair(path, report.appOwner, report.appLinkName, report.componentLinkName, true,
            holder.recordValue.field.fieldName, holder.recordId, null, holder.recordId, report.zcApp)
    }

    /** The download URL of a record's file: the [recordValue]'s path (else [fileName]) in its field. */
    @JvmStatic
    fun getFileDownloadURLForDownloadingFile(recordId: String, recordValue: ZCRecordValue?, datablock: ZCDatablock?, zcReport: ZCReport?,
                                             subFormReportProperties: SubFormReportProperties?, fileName: String?,
                                             baseRecordId: String?, position: Int, isAnnotated: Boolean): String {
        // The report is chosen with the same fallback order as in constructFileMappingHolder.
        val report = zcReport ?: recordValue?.field?.baseView ?: ZOHOCreator.currentView!!
        // The value of the record takes priority over fileName. When both are null, the path is an
        // empty string.
        val path = recordValue?.value ?: fileName ?: ""
        // When baseRecordId is null, recordId is used in its place, and a missing field gives an
        // empty field name.
        return ZOHOCreator.getFileDownloadURLPair(path, report.appOwner, report.appLinkName, report.componentLinkName, true,
            recordValue?.field?.fieldName ?: "", recordId, null, baseRecordId ?: recordId, report.zcApp).toURLString()
    }
}
