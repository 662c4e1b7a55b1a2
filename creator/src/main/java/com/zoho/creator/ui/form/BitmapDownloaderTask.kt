/*
 * Loads the picture for an image, signature or file-upload form field off the main thread and then
 * updates that field's views. onPreExecute shows the progress bar and the disabled overlay, and
 * marks the layout's loader as running. doInBackground picks a source: a bitmap already held on
 * the record value, a local file path, or a download URL built from the field value, the current
 * view and any subform link. onPostExecute stores the result on the record value and swaps the
 * progress views for the image, or falls back to a link editor, a placeholder or a file name. The
 * task reads global state (current view, API flags) that must be set before execute is called.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.api.FormAPI.V1
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import java.net.MalformedURLException
import java.util.ArrayList

/**
 * The result type is Any? because the file-upload branch returns whatever downloadBitmapFromUrl
 * yields. onPostExecute casts that result to Bitmap?.
 */
class BitmapDownloaderTask(recValue: ZCRecordValue, zcField: ZCField, view: View, progressBar: ProgressBar, imageView: ImageView, value: String?, zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid) : AsyncTask<Any, Any, Any?>() {

    /**
     * onPostExecute writes fileValue and annotatedFileValue through this reference. The background
     * path logic reads zcField.recordValue instead.
     */
    private val recValue: ZCRecordValue?
    private val zcField: ZCField
    /**
     * This is the field's root view. onPreExecute and onPostExecute look up child views in it by
     * id.
     */
    private val view: View?
    private val progressBar: ProgressBar?
    private val imageView: ImageView?
    private var value: String?
    private val zcFieldlLayoutAndroid: ZCFieldlLayoutAndroid?

    private var isImageLink = false
    /**
     * Set only when the record value has annotation JSON. It causes a second download of the
     * un-annotated original.
     */
    private var isAnnotated = false
    /**
     * Holds the original image fetched alongside an annotated one. onPostExecute stores it as
     * fileValue, with the annotated bitmap as annotatedFileValue.
     */
    private var nonAnnotataedOrigBmp: Bitmap? = null
    /**
     * Download target for the un-annotated original. It is only set on the annotated path.
     */
    private var nonAnnotatedImageUrlPair: URLPair? = null
    /**
     * Defaults to "-1" but is replaced in init by the fragment's recordID. It is passed into
     * almost every download URL.
     */
    private var recordId: String = "-1"
    /**
     * Used only for the network-availability check before the annotation JSON is fetched.
     */
    private var mActivity: AppCompatActivity? = null
    /**
     * Found by id in onPreExecute. onPostExecute dereferences it with !!, so it depends on
     * onPreExecute having run first, which AsyncTask.execute ensures.
     */
    private var imageDisabledView: View? = null
    /**
     * A snapshot of the current view taken at construction. The signature and annotated downloads
     * dereference it with !!, so those paths need a current view.
     */
    private var zcReport: ZCReport? = null

    /**
     * Copies the constructor arguments and pulls the activity and record id from the layout's
     * fragment. The fragment must be non-null here or construction throws.
     */
    init {
        this.recValue = recValue
        this.zcField = zcField
        this.view = view
        this.progressBar = progressBar
        this.imageView = imageView
        this.value = value
        this.zcFieldlLayoutAndroid = zcFieldlLayoutAndroid
        mActivity = zcFieldlLayoutAndroid.fragment!!.activity as AppCompatActivity?
        recordId = zcFieldlLayoutAndroid.fragment!!.recordID

        // If there is no current view at this point, zcReport stays null.
        if (ZOHOCreator.currentView != null) {
            zcReport = ZOHOCreator.currentView!!
        }
    }

    /**
     * Runs on a worker thread. File uploads and all other field types take separate paths, and
     * each returns a bitmap or null.
     */
    override fun doInBackground(vararg params: Any): Any? {
        // File uploads always build a URL from the record's display value. They never use a bitmap
        // already cached on the record value.
        if (zcField.type == ZCFieldType.FILE_UPLOAD) {
            var bitmap: Any? = null
            if (ZOHOCreator.currentView != null) {
                var pair: URLPair? = null
                try {
                    // Subform fields send "subformLink.field" as the field name. For example,
                    // subform "Items" and field "Photo" give "Items.Photo".
                    var pathValue = zcField.recordValue!!.displayValue
                    var paramFieldName = zcField.fieldName
                    if (zcField.isSubformField) {
                        if (zcField.baseForm!!.baseSubFormField != null) {
                            val subFormLink = zcField.baseForm!!.baseSubFormField!!.fieldName
                            paramFieldName = "$subFormLink.$paramFieldName"
                        }
                    }

                    // A value starting with "/" is a full path, so only its last segment is sent.
                    // For example, "/a/b/c/photo.jpg" yields "photo.jpg". Any other non-empty
                    // value is sent whole, and an empty value leaves pair null.
                    if (pathValue!!.startsWith("/")) {
                        val pathArr = pathValue.split("/".toRegex()).toTypedArray()
                        val fileName = pathArr[pathArr.size - 1]
                        pair=ZOHOCreator.getFileDownloadURLPair(fileName, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                            ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                    } else if (pathValue.isNotEmpty()) {
                        pair=ZOHOCreator.getFileDownloadURLPair(pathValue, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                            ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                    }
                    bitmap=pair
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }

                // This call replaces the bitmap=pair assignment above. It runs even when pair
                // stayed null because of an empty value or a caught exception.
                bitmap = ZCBaseUtil.downloadBitmapFromUrl(pair, false, false, ZOHOCreator.currentView!!.componentName, true, false)
            }
            return bitmap
        } else {
            // Image, signature and other types first try a bitmap already held on the record
            // value.
            var bitmap: Bitmap? = null
            try {
                // If fileValue holds something that is not a Bitmap, the cast throws. The
                // exception is logged and bitmap stays null, so a download follows.
                if (zcField.recordValue!!.fileValue != null) {
                    bitmap = zcField.recordValue!!.fileValue as Bitmap
                }
            } catch (classEx: ClassCastException) {
                classEx.printStackTrace()
            }

            // A value containing "/data/" is a local file. It is decoded from disk and never
            // downloaded, and null is returned if decoding fails. Image fields decode with 600 by
            // 600 bounds.
            if (value != null && value!!.isNotEmpty()) {
                if (value!!.contains("/data/")) {
                    if (zcField.type == ZCFieldType.IMAGE) {
                        bitmap = ZCFormUtil.decodeBitmapFromFile(value, 600, 600)
                        if (bitmap != null) {
                            return bitmap
                        }
                    } else {
                        bitmap = ZCFormUtil.getImageFromPath(value)
                        if (bitmap != null) {
                            return bitmap
                        }
                    }
                    return null
                }
            }

            // Network work happens only when no cached bitmap was found.
            if (bitmap == null) {
                var pair :URLPair? = null
                val additionalData = ArrayList<BasicNameValuePair>()
                try {
                    if (zcField.type == ZCFieldType.IMAGE && zcField.isAnnotate) {
                        // The annotation JSON is fetched synchronously before annotateJson is
                        // checked below, and only for image fields with annotation enabled.
                        ZOHOCreatorFormUtil.downloadAnnotatedJsonForImageSync(ZCBaseUtil.isNetworkAvailable(mActivity), recordId, zcReport, zcField)
                    }
                    // This value is passed into the server-path download calls for image fields;
                    // for other types it is null.
                    val NOT_FROM_PUSH = if (zcField.type == ZCFieldType.IMAGE) "1310" else null
                    // Non-empty values that start with "/" or contain no "/" are treated as server
                    // file paths. Other values go to the link handling below.
                    if (!value.isNullOrEmpty() && (value!!.startsWith("/") || !value!!.contains("/"))) {
                        val pathVal = zcField.recordValue!!.displayValue
                        val pathArr = pathVal!!.split("/".toRegex()).toTypedArray()
                        try {
                            // Annotated records need two URLs: one for the annotated image, kept
                            // in pair, and one for the un-annotated original.
                            if (zcField.recordValue!!.annotateJson != null && zcField.recordValue!!.annotateJson!!.isNotEmpty()) {
                                if (ZOHOCreator.isV2API) {
                                    var paramFieldName = if (ZOHOCreator.isV2API) zcField.fieldName else ""
                                    var subformFieldName = ""
                                    if (zcField.baseForm!!.baseSubFormField != null) {
                                        val subformLinkName = zcField.baseForm!!.baseSubFormField!!.fieldName
                                        paramFieldName = "$subformLinkName.$paramFieldName"
                                        subformFieldName = subformLinkName
                                    }
                                    pair=ZOHOCreator.getFileDownloadURLPair(pathArr[pathArr.size - 1], ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                        ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                    // Setting the flag makes the download step fetch
                                    // nonAnnotatedImageUrlPair as well.
                                    isAnnotated = true
                                    var pairForNonAnnotatedOrigImg: URLPair?=null
                                    if (ZOHOCreator.isV2API) {
                                        pairForNonAnnotatedOrigImg=ZOHOCreatorFormUtil.getFileDownloadURLForNonAnnotatedOrigImage(recordId,
                                            pathArr[pathArr.size - 1], ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                            ZOHOCreator.currentView!!.componentLinkName, subformFieldName, paramFieldName, ZOHOCreator.currentView!!.zcApp)
                                    } else {
                                        // The original's name is built from timestamp, field name
                                        // and a suffix. For example, timestamp 17 and field
                                        // "Photo" give "17_Photo_nonAnnotatedOrigImg".
                                        pairForNonAnnotatedOrigImg=ZOHOCreatorFormUtil.getFileDownloadURLForNonAnnotatedOrigImage(recordId, zcField.recordValue!!.timeStamp.toString() + "_" + zcField.fieldName + "_nonAnnotatedOrigImg",
                                            ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName, ZOHOCreator.currentView!!.componentLinkName, subformFieldName, paramFieldName)
                                    }
                                    nonAnnotatedImageUrlPair = pairForNonAnnotatedOrigImg
                                } else {
                                    // On this path, the field name stays empty unless the field
                                    // sits in a subform. The annotated pair is built with an empty
                                    // record id.
                                    var paramFieldName = ""
                                    var subformFieldName = ""
                                    if (zcField.baseForm!!.baseSubFormField != null) {
                                        subformFieldName = zcField.baseForm!!.baseSubFormField!!.fieldName
                                        paramFieldName = subformFieldName + "." + zcField.fieldName
                                    }
                                    pair=ZOHOCreator.getFileDownloadURLPair(pathArr[pathArr.size - 1], ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                        ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, null, null, "", ZOHOCreator.currentView!!.zcApp)
                                    isAnnotated = true
                                    nonAnnotatedImageUrlPair = ZOHOCreatorFormUtil.getFileDownloadURLForNonAnnotatedOrigImage(recordId, zcField.recordValue!!.timeStamp.toString() + "_" + zcField.fieldName + "_nonAnnotatedOrigImg",
                                        ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName, ZOHOCreator.currentView!!.componentLinkName, subformFieldName, paramFieldName, ZOHOCreator.currentView!!.zcApp)
                                }
                            } else {
                                // Paths with more than four parts carry owner, app and component
                                // at indices 1 to 3, so those are used directly. Paths starting
                                // with "/sharedBy/" and shorter paths use the current view
                                // instead.
                                if (value!!.startsWith("/") && !value!!.startsWith("/sharedBy/") && pathArr.size > 4) {
                                    pair=ZOHOCreator.getFileDownloadURLPair(pathArr[pathArr.size - 1], pathArr[1], pathArr[2], pathArr[3], true, recValue!!.field!!.fieldName, NOT_FROM_PUSH, null, recordId)
                                    // For subform fields, the URL is rebuilt with "subform.field"
                                    // as the field name. Without the V2 flag, zcDownloadType=image
                                    // is added; with the isBookingsServiceApi flag, fieldLinkName
                                    // is added too. These extra parameters are attached at the
                                    // end.
                                    if (zcField.baseForm!!.baseSubFormField != null) {
                                        var linkName = ""
                                        if (ZOHOCreator.isV2API) {
                                            linkName = pathArr[pathArr.size - 1]
                                        } else if (ZOHOCreator.isBookingsServiceApi) {
                                            additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                            val subFormLinkName = zcField.baseForm!!.baseSubFormField!!.fieldName
                                            val paramFieldName = subFormLinkName + "." + zcField.fieldName
                                            additionalData.add(BasicNameValuePair("fieldLinkName", paramFieldName))
                                            linkName = pathArr[pathArr.size - 1]
                                        } else {
                                            additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                            linkName = pathArr[pathArr.size - 1]
                                        }
                                        val paramFieldName = zcField.baseForm!!.baseSubFormField!!.fieldName + "." + zcField.fieldName
                                        pair=ZOHOCreator.getFileDownloadURLPair(linkName, pathArr[1], pathArr[2], pathArr[3], true,
                                            paramFieldName, NOT_FROM_PUSH, null, recordId)
                                    }
                                } else {
                                    // If there is no current view, pair stays null and nothing is
                                    // downloaded.
                                    if (ZOHOCreator.currentView != null) {
                                        pair=ZOHOCreator.getFileDownloadURLPair(pathArr[pathArr.size - 1], ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                            ZOHOCreator.currentView!!.componentLinkName, true, recValue!!.field!!.fieldName, NOT_FROM_PUSH, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                        if (zcField.baseForm!!.baseSubFormField != null) {
                                            var linkName = ""
                                            if (ZOHOCreator.isV2API) {
                                                linkName = pathArr[pathArr.size - 1]
                                            } else if (ZOHOCreator.isBookingsServiceApi) {
                                                additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                                val subFormLinkName = zcField.baseForm!!.baseSubFormField!!.fieldName
                                                val paramFieldName = subFormLinkName + "." + zcField.fieldName
                                                additionalData.add(BasicNameValuePair("fieldLinkName", paramFieldName))
                                                linkName = pathArr[pathArr.size - 1]
                                            } else {
                                                additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                                linkName = pathArr[pathArr.size - 1]
                                            }
                                            val paramFieldName = zcField.baseForm!!.baseSubFormField!!.fieldName + "." + zcField.fieldName
                                            pair=ZOHOCreator.getFileDownloadURLPair(linkName, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                                ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, NOT_FROM_PUSH, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                        }
                                    }
                                }
                            }
                        } catch (exc: Exception) {
                            // Only index errors are reported to analytics, along with the path.
                            // Every exception stops URL building silently and keeps whatever pair
                            // was set before it.
                            if (exc is IndexOutOfBoundsException) {
                                ZOHOCreator.addJAnalyticsNonFatelException("BitmapDownloaderTask, pathVal : $pathVal", exc)
                            }
                        }
                    } else {
                        // This branch is reached when value is empty, or when it contains "/"
                        // without starting with it, such as a full URL.
                        if (!value.isNullOrEmpty()) {
                            // Signatures are always located by their display value under the
                            // current view.
                            if (ZCFieldType.SIGNATURE == zcField.type && ZOHOCreator.currentView != null) {
                                pair=ZOHOCreator.getFileDownloadURLPair(zcField.recordValue!!.displayValue!!, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                    ZOHOCreator.currentView!!.componentLinkName, true, recValue!!.field!!.fieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                            } else if (!value!!.startsWith("https://") && !value!!.startsWith("http://") && !value!!.contains("/")) {
                                pair=ZOHOCreator.getFileDownloadURLPair(value!!, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                    ZOHOCreator.currentView!!.componentLinkName, true, recValue!!.field!!.fieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                if (zcField.baseForm!!.baseSubFormField != null) {
                                    var linkName = ""
                                    if (ZOHOCreator.isV2API) {
                                        linkName = value!!
                                    } else if (ZOHOCreator.isBookingsServiceApi) {
                                        additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                        val subFormLinkName = zcField.baseForm!!.baseSubFormField!!.fieldName
                                        val paramFieldName = subFormLinkName + "." + zcField.fieldName
                                        additionalData.add(BasicNameValuePair("fieldLinkName", paramFieldName))
                                        linkName = value!!
                                    } else {
                                        additionalData.add(BasicNameValuePair("zcDownloadType", "image"))
                                        linkName = value!!
                                    }
                                    val paramFieldName = zcField.baseForm!!.baseSubFormField!!.fieldName + "." + zcField.fieldName
                                    pair=ZOHOCreator.getFileDownloadURLPair(linkName, ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                        ZOHOCreator.currentView!!.componentLinkName, true, paramFieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                }
                            } else {
                                // Everything else is treated as an image link. The flag keeps
                                // onPostExecute from storing the bitmap on the record value, and
                                // on failure it shows the link editor instead.
                                isImageLink = true
                                if (value!!.contains("<img src")) {
                                    // HTML image markup is reduced to its src URL before any
                                    // further parsing.
                                    value = FormFragment.getSrcFromImageTag(value!!)
                                }

                                if (value!!.contains(ZOHOCreator.creatorExportServerDomain)) {
                                    val pathValue = value!!.substring(value!!.indexOf(ZOHOCreator.creatorExportServerDomain) + ZOHOCreator.creatorExportServerDomain.length + 1)
                                    val pathVariableArr = pathValue.split("/".toRegex()).toTypedArray()
                                    if (pathVariableArr.size > 3) {
                                        if (!pathValue.startsWith("sharedBy/")) {
                                            pair=ZOHOCreator.getFileDownloadURLPair(pathVariableArr[pathVariableArr.size - 1], pathVariableArr[0], pathVariableArr[1],
                                                pathVariableArr[2], true, zcField.fieldName, null, null, recordId)
                                        } else if (ZOHOCreator.currentView != null) {
                                            pair=ZOHOCreator.getFileDownloadURLPair(pathVariableArr[pathVariableArr.size - 1], ZOHOCreator.currentView!!.appOwner, ZOHOCreator.currentView!!.appLinkName,
                                                ZOHOCreator.currentView!!.componentLinkName, true, zcField.fieldName, null, null, recordId, ZOHOCreator.currentView!!.zcApp)
                                        }
                                    }
                                } else {
                                    // Any other link is fetched as given, with no extra
                                    // parameters.
                                    pair=URLPair(value!!, null, null)
                                }
                            }
                        } else if (zcField.isPresetImage && ZCFieldType.IMAGE == zcField.type) {
                            pair=V1.getPresetImageDownloadUrl(zcField.baseForm!!.appOwner, zcField.baseForm!!.appLinkName,
                                zcField.baseForm!!.componentLinkName, zcField.fieldName)
                        }
                    }
                    // The extra parameters collected in the subform branches are attached only
                    // after the final pair is chosen. A null pair skips this step.
                    pair?.addParamsToParamList(additionalData)
                } catch (ex: MalformedURLException) {
                    ex.printStackTrace()
                }
                if (pair != null) {
                    if (zcField.type == ZCFieldType.SIGNATURE) {
                        // Signatures are scaled to a fixed 600 by 200, regardless of the source's
                        // aspect ratio.
                        val scaledBitmap = ZCBaseUtil.downloadBitmapFromUrl(pair, true, false, zcReport!!.componentName, true, false)
                        if (scaledBitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(scaledBitmap, 600, 200, true)
                        }
                    } else {
                        if (isAnnotated) {
                            // The original is downloaded first, then the annotated image into
                            // bitmap. If only the annotated one succeeds, onPostExecute treats it
                            // as a plain image.
                            nonAnnotataedOrigBmp = ZCBaseUtil.downloadBitmapFromUrl(nonAnnotatedImageUrlPair, true, false, zcReport!!.componentName, true, false)
                        }
                        // zcReport may be null here, in which case an empty component name is
                        // passed.
                        bitmap = ZCBaseUtil.downloadBitmapFromUrl(pair, false, false, zcReport?.componentName ?: "", true, false)
                    }
                }
            }
            return bitmap
        }
    }

    @SuppressLint("NewApi")
    override fun onPostExecute(result: Any?) {
        val bitmap = result as Bitmap?
        val imageLinkSeparatorLayout = view!!.findViewById<RelativeLayout>(R.id.imageLinkLayout)
        val linkValueEditText = view.findViewById<ZCCustomEditText>(R.id.linkValueEditText)
        val previewLayoutAfterSelect = view.findViewById<RelativeLayout>(R.id.previewLayoutAfterSelect)
        val imageField = view.findViewById<ZCCustomTextView>(R.id.image_place_holder)
        if (bitmap != null) {
            // Link images are shown but never written to the record value.
            if (!isImageLink) {
                if (isAnnotated && nonAnnotataedOrigBmp != null) {
                    recValue!!.fileValue = nonAnnotataedOrigBmp
                    recValue.annotatedFileValue = bitmap
                } else {
                    recValue!!.fileValue = bitmap
                }
            }
            if (zcField.type == ZCFieldType.IMAGE) {
                // The preview layout's tag carries the bitmap, so other code can read it from the
                // view.
                previewLayoutAfterSelect!!.tag = bitmap
                imageView!!.setImageBitmap(bitmap)
                progressBar!!.visibility = View.GONE
                imageField!!.visibility = View.GONE
                imageDisabledView!!.visibility = View.GONE
            } else if (zcField.type == ZCFieldType.SIGNATURE) {
                progressBar!!.visibility = View.GONE
                imageDisabledView!!.visibility = View.GONE
                imageView!!.setImageBitmap(bitmap)
            } else if (zcField.type == ZCFieldType.FILE_UPLOAD) {
                // A file upload that decoded as a bitmap is marked as an image type, and the
                // bitmap is stored on the record value.
                zcField.recordValue!!.isFileUploadImageType = true
                zcField.recordValue!!.fileValue = bitmap
                progressBar!!.visibility = View.GONE
                imageField!!.visibility = View.GONE
                imageDisabledView!!.visibility = View.GONE
                imageView!!.setImageBitmap(bitmap)
                previewLayoutAfterSelect!!.tag = bitmap
            }
        } else {
            if (zcField.type == ZCFieldType.IMAGE) {
                // A failed link image keeps the link as the field value and shows it in the link
                // editor. The preview is hidden.
                if (isImageLink) {
                    zcField.recordValue!!.setValue(value!!)
                    progressBar!!.visibility = View.GONE
                    imageField!!.visibility = View.GONE
                    imageDisabledView!!.visibility = View.GONE
                    previewLayoutAfterSelect!!.visibility = View.GONE
                    imageLinkSeparatorLayout!!.visibility = View.VISIBLE
                    linkValueEditText!!.setText(value)
                } else {
                    progressBar!!.visibility = View.GONE
                    // A failed non-link image brings back the placeholder.
                    imageField!!.visibility = View.VISIBLE
                    imageDisabledView!!.visibility = View.GONE
                }
            } else if (zcField.type == ZCFieldType.FILE_UPLOAD) {
                // A failed file upload falls back to showing a file name. A value starting with
                // "/" uses the last segment of displayValue; for example, "/x/y/doc.pdf" gives
                // "doc.pdf". An empty value sets the name to null.
                var fileName: String? = null
                if (value?.startsWith("/") == true) {
                    val pathArr = zcField.recordValue!!.displayValue!!.split("/".toRegex()).toTypedArray()
                    fileName = pathArr[pathArr.size - 1]
                } else if (!value.isNullOrEmpty()) {
                    fileName = value
                }
                zcField.recordValue!!.fileName = fileName
            }
        }

        // Both outcomes end here, so the layout's flags always return to obtained and not running.
        // This mirrors what onPreExecute set.
        zcFieldlLayoutAndroid!!.setImageObtained(true)
        zcFieldlLayoutAndroid.setBitmapLoaderRunning(false)
    }

    /**
     * Runs on the UI thread before doInBackground. It must look up imageDisabledView because
     * onPostExecute uses it without a null check.
     */
    override fun onPreExecute() {
        progressBar!!.visibility = View.VISIBLE
        imageDisabledView = view!!.findViewById(R.id.imageDisabledView)
        imageDisabledView!!.visibility = View.VISIBLE
        zcFieldlLayoutAndroid!!.setImageObtained(false)
        zcFieldlLayoutAndroid.setBitmapLoaderRunning(true)
        super.onPreExecute()
    }
}
