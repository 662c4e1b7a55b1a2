/*
 * Uploads a form field's file, image, signature, audio or video value as a multipart POST and
 * stores the server's reply on its record value. doFileUpload and uploadFileForFieldAction decide
 * whether an upload is needed and build a FileUploader, whose upload picks a view link name and
 * calls the record-based postFile. That overload turns a bitmap, database bytes or a stream into
 * an InputStream. The stream-based postFile then picks the bookings, V2 or V1 URL builder, and
 * postFileHttpUrlConnection sends the body and returns the response text. A companion flag notes
 * annotated image uploads for failure reports.
 */
package com.zoho.creator.framework.model.components.form

import android.graphics.Bitmap
import com.zoho.creator.framework.api.FormAPI.V1
import com.zoho.creator.framework.api.FormAPI.V2
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.framework.utils.ZOHOCreatorNew
import com.zoho.creator.framework.utils.parseAndSetFileUploadResponse
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import org.apache.commons.imaging.Imaging
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants

/**
 * Holds the field, form and record value for one upload so that upload can derive the view link
 * name from the form; instances are only created inside doFileUpload in this class.
 */
class FileUploader (internal var field: ZCField, internal var zcForm: ZCForm, internal var recordValue: ZCRecordValue) {

    companion object {
        /**
         * Set to true whenever any of the three postFile variants prepares an annotated image
         * upload. Nothing here sets it back to false, and it is shared by every upload in the
         * process, so it only tells the IOException diagnostics that some annotated upload has
         * happened.
         */
        private var isImageAnnotation: Boolean = false

        /**
         * Entry point for one record value. It returns without network work when no file is
         * selected, when an image field's value already holds an <img tag or an http/https
         * address, and when the field's imageType is 1. zcForm must be non-null once those checks
         * pass, because it is dereferenced with !!.
         */
        @Throws(ZCException::class)
        suspend fun doFileUpload(recordValue: ZCRecordValue, zcForm: ZCForm?) {
            val field = recordValue.field
            if (!recordValue.isFileSelected) {
                return
            }

            val imageType = field.imageType
            // The value is dereferenced with !!, so an image record value that is marked selected
            // must have a non-null value.
            if ((field.type == ZCFieldType.IMAGE) && (recordValue.value!!.contains("<img")
                            || recordValue.value!!.startsWith("http://") || recordValue.value!!.startsWith("https://"))) {
                return
            }

            // For audio and video the file is reloaded from filePath into fileValue before
            // uploading; upload clears fileValue again afterwards under the same condition.
            if ((field.type == ZCFieldType.AUDIO || field.type == ZCFieldType.VIDEO) && recordValue.filePath.length > 0) {
                val file = recordValue.fileValue
                recordValue.fileValue = ZCForm.getFile(recordValue.filePath)
            }

            if (recordValue.isFileSelected && imageType != 1) {
                FileUploader(field, zcForm!!, recordValue).upload()
            }
        }

        /**
         * Finds the record value for a field and uploads it. For a field inside a subform, the
         * entry at subFormEntryPosition minus one is searched, and the first value whose field
         * name matches is uploaded with the form that owns the subform field; if nothing matches,
         * nothing is uploaded. Outside a subform the field's own recordValue is used and must be
         * non-null.
         */
        suspend fun uploadFileForFieldAction(field: ZCField) {
            val zcForm = field.baseForm

            if (zcForm!!.baseSubFormField != null) {
                val recordValuesList = zcForm.baseSubFormField!!.getSubFormEntry(zcForm.baseSubFormField!!.subFormEntryPosition - 1).values

                for (recordValue in recordValuesList) {
                    if (recordValue.field.fieldName == field.fieldName) {
                        doFileUpload(recordValue, zcForm.baseSubFormField!!.baseForm)
                        break
                    }
                }
            } else {
                val recordValue = field.recordValue
                doFileUpload(recordValue!!, zcForm)
            }
        }

        /**
         * Sends an already prepared stream. Bookings services take the bookings path unless the
         * form is a feedback form. Otherwise V2 API mode takes postFileV2, with a null view link
         * name turned into an empty string, and the remaining case builds a V1 request inline
         * below.
         */
        suspend fun postFile(zcForm: ZCForm, field: ZCField, inputStream: InputStream?, recordValue: ZCRecordValue, viewLinkName: String?) {
            val feedBackForm = zcForm.isFeedbackForm

            if(ZOHOCreator.isBookingsServiceApi && !feedBackForm){
                postFileBookings(zcForm, field, inputStream, recordValue, viewLinkName)
            } else if (ZOHOCreator.isV2API) {
                postFileV2(zcForm, field, inputStream, recordValue, viewLinkName ?: "")
            } else {
                val linkName = recordValue.fileName
                val isSubFormField = field.isSubformField

                var formLinkName = zcForm.componentLinkName
                val fieldName = field.fieldName
                var subFormFieldName: String? = null

                val dateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH)
                val date = Date()
                val time = dateFormat.format(date)
                // Chooses the upload file name. A signature is always named after the field with
                // .png. An audio value without a name gets the field name, a space, the current
                // time in English dd-MMM-yyyy HH:mm:ss format and .mp3. Any other unnamed value
                // gets the same pattern with .jpg, and a non-empty fileName is used as is.
                var linkNameValue: String = if (field.type == ZCFieldType.AUDIO &&
                        (linkName == null || linkName == "")) {
                    field.fieldName + " " + time + ".mp3"
                } else if (field.type == ZCFieldType.SIGNATURE) {
                    field.fieldName + ".png"
                } else if (linkName == null || linkName == "") {
                    field.fieldName + " " + time + ".jpg"
                } else {
                    linkName
                }
                // For a subform field the URL is built for the subform's own component link name,
                // and the subform field's name is sent as subformFieldName; the formLinkName
                // parameter below still carries the outer form's link name.
                if (isSubFormField) {
                    val subFormLinkName = field.baseForm!!.componentLinkName

                    formLinkName = subFormLinkName
                    subFormFieldName = field.baseForm!!.baseSubFormField!!.fieldName
                }

                // Parameter order: lookup-related parameters first, then form link name, optional
                // view link name, subform field name, field name and operation=add, then
                // annotation and record parameters.
                val nvPairs = ArrayList<BasicNameValuePair>()

                if (zcForm.baseLookupField != null) {
                    nvPairs.addAll(ZOHOCreatorFormUtil.getRelatedParamsForForm(zcForm, zcForm.baseLookupField!!))
                }
                nvPairs.add(BasicNameValuePair("formLinkName", zcForm.componentLinkName))
                if (viewLinkName != null && viewLinkName.isNotEmpty()) {
                    nvPairs.add(BasicNameValuePair("viewLinkName", viewLinkName))
                }
                if (isSubFormField) {
                    nvPairs.add(BasicNameValuePair("subformFieldName", subFormFieldName))
                }
                nvPairs.add(BasicNameValuePair("fieldname", fieldName))
                nvPairs.add(BasicNameValuePair("operation", "add"))
                if (field.type == ZCFieldType.IMAGE && field.isAnnotate) {
                    isImageAnnotation = true
                    // An absent or empty annotation becomes an empty JSON object. The JSON is
                    // URL-encoded here because the query string built below appends values without
                    // encoding; if encoding failed, the annotatejson parameter would simply be
                    // left out.
                    var annotateJson = recordValue.getAnnotateJson()
                    annotateJson = if (annotateJson != null && annotateJson.length > 0) annotateJson else "{}"
                    try {
                        annotateJson = URLEncoder.encode(annotateJson, "UTF-8")
                        nvPairs.add(BasicNameValuePair("annotatejson", annotateJson))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                }
                // A record ID other than "-1" marks an edit of an existing record. Only then is
                // recordId sent, and image fields also send their timestamp unless it is -1.
                val recordID = zcForm.viewForEditRecordID
                if (recordID != "-1") {
                    nvPairs.add(BasicNameValuePair("recordId", recordID!! + ""))
                    if (field.type == ZCFieldType.IMAGE && recordValue.timeStamp != -1L) {
                        nvPairs.add(BasicNameValuePair("timestamp", recordValue.timeStamp.toString() + ""))
                    }
                }
                // The query string is built from the nvPair list the builder returns rather than
                // from nvPairs, so whatever the builder adds or changes is what gets sent.
                val pair = V1.newFileUploadURL(zcForm.appOwner!!, zcForm.appLinkName!!, formLinkName, zcForm.getFormType(), nvPairs)
                val baseUrl1 = pair.url
                val finalNVPairs = pair.nvPair
                // Appends "?" unless already present, then name=value pairs joined by "&" with no
                // trailing separator and no further encoding. A base ending in /upload with pairs
                // a=1 and b=2 becomes /upload?a=1&b=2, and a null pair list leaves just the base
                // and "?".
                val originalTemp = StringBuffer(baseUrl1)
                if (!baseUrl1.endsWith("?")) {
                    originalTemp.append("?")
                }
                if (finalNVPairs != null) {
                    for (index in finalNVPairs.indices) {
                        val basicNameValuePair = finalNVPairs[index]
                        originalTemp.append(basicNameValuePair.name)
                        originalTemp.append("=")
                        originalTemp.append(basicNameValuePair.value)
                        if (index != finalNVPairs.size - 1) {
                            originalTemp.append("&")
                        }
                    }
                }
                val baseUrl = originalTemp.toString()
                val hv = javax.net.ssl.HostnameVerifier { _, _ ->
                    true
                }

                // The thread pool size is only passed along for the failure diagnostics in
                // postFileHttpUrlConnection.
                val fileUploaderThreadPoolCount = zcForm.fileUploaderThreadPoolSize

                // A null response skips parsing, leaving the record value as it was.
                val httpUrlResponse = postFileHttpUrlConnection(linkNameValue, baseUrl, inputStream, feedBackForm, fileUploaderThreadPoolCount)

                if (httpUrlResponse != null) {
                    parseAndSetFileUploadResponse(httpUrlResponse, recordValue)
                }
            }
        }

        /**
         * V2 variant with the same file-name rules as the V1 path. The field is addressed through
         * the URL builder, subform fields as subformField.field, and the form access type, edit ID
         * and V2 lookup parameters go into the query. Headers returned by the URL builder are
         * forwarded to the connection, and the reply goes to the V2 parser.
         */
        suspend fun postFileV2(zcForm: ZCForm, field: ZCField, inputStream: InputStream?, recordValue: ZCRecordValue, viewLinkName: String?) {
            val linkName = recordValue.fileName
            val isSubFormField = field.isSubformField

            val formLinkName = zcForm.componentLinkName
            val componentLinkName = zcForm.componentLinkName
            var fieldName = field.fieldName
            val isFeedBackForm = zcForm.isFeedbackForm

            val dateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH)
            val date = Date()
            val time = dateFormat.format(date)
            var linkNameValue: String = if (field.type == ZCFieldType.AUDIO &&
                    (linkName == null || linkName == "")) {
                field.fieldName + " " + time + ".mp3"
            } else if (field.type == ZCFieldType.SIGNATURE) {
                field.fieldName + ".png"
            } else if (linkName == null || linkName == "") {
                field.fieldName + " " + time + ".jpg"
            } else {
                linkName
            }
            if (isSubFormField) {
                // subform uploads use the subform field name dot the field name
                val subFormFieldName = field.baseForm!!.baseSubFormField!!.fieldName

                fieldName = subFormFieldName + "." + fieldName
            }

            val nvPairs = ArrayList<BasicNameValuePair>()
            nvPairs.add(BasicNameValuePair("formAccessType", "${zcForm.formType}"))
            if (viewLinkName != null && viewLinkName.isNotEmpty()) {
                nvPairs.add(BasicNameValuePair("viewLinkName", viewLinkName))
            }

            // The ID parameter is only sent for edits, when viewForEditRecordID is not "-1".
            if(zcForm.viewForEditRecordID != "-1"){
                nvPairs.add(BasicNameValuePair("ID", "${zcForm.viewForEditRecordID}"))
            }
            if (zcForm.baseLookupField != null) {
                nvPairs.addAll(ZOHOCreatorNew.getRelatedParamsForFormV2(zcForm, zcForm.baseLookupField!!))
            }

            // Unlike the V1 path, fieldname is added only for annotated images, and it carries the
            // plain field name even for subform fields. If encoding failed, neither parameter
            // would be added.
            if (field.type == ZCFieldType.IMAGE && field.isAnnotate) {
                isImageAnnotation = true

                var annotateJson = recordValue.getAnnotateJson()
                annotateJson =
                        if (annotateJson != null && annotateJson.isNotEmpty()) annotateJson
                        else  "{}"

                try {
                    annotateJson = URLEncoder.encode(annotateJson, "UTF-8")

                    nvPairs.add(BasicNameValuePair("annotatejson", annotateJson))
                    nvPairs.add(BasicNameValuePair("fieldname", field.fieldName))
                } catch ( e : UnsupportedEncodingException) {
                }
            }

            val pair = V2.fileUploadURL(zcForm.appOwner!!, zcForm.appLinkName!!, componentLinkName, fieldName, zcForm.getFormType(), nvPairs, zcForm.zcApp)
            val baseUrl1 = pair.url

            // Same query-string assembly as the V1 path: "?" if missing, then unencoded name=value
            // pairs joined by "&".
            val originalTemp = StringBuffer(baseUrl1)

            val finalNVPairs = pair.nvPair

            if (!baseUrl1.endsWith("?")) {
                originalTemp.append("?")
            }

            if (finalNVPairs != null) {
                for (index in finalNVPairs.indices) {
                    val basicNameValuePair = finalNVPairs[index]
                    originalTemp.append(basicNameValuePair.name)
                    originalTemp.append("=")
                    originalTemp.append(basicNameValuePair.value)

                    if (index != finalNVPairs.size - 1) {
                        originalTemp.append("&")
                    }
                }
            }
            val baseUrl = originalTemp.toString()
            val hv = javax.net.ssl.HostnameVerifier { _, _ ->
                true
            }

            val fileUploaderThreadPoolCount = zcForm.fileUploaderThreadPoolSize

            // These headers are applied after the authentication headers, so any header with the
            // same name replaces the earlier one.
            val headers = pair.headers

            val httpUrlResponse = postFileHttpUrlConnection(linkNameValue!!, baseUrl, inputStream, isFeedBackForm, fileUploaderThreadPoolCount, headers)

            if (httpUrlResponse != null) {
                JSONParserNew.parseAndSetFileUploadResponseV2(httpUrlResponse, recordValue)
            }
        }

        /**
         * Bookings variant with the same file-name rules and annotation handling as V1. Lookup
         * parameters come from the bookings helper, and the plain field name is passed to the URL
         * builder even for subform fields. No extra headers are forwarded, and the reply uses the
         * V1 parser.
         */
        suspend fun postFileBookings(zcForm: ZCForm, field: ZCField, inputStream: InputStream?, recordValue: ZCRecordValue, viewLinkName: String?) {
            val linkName = recordValue.fileName
            val isSubFormField = field.isSubformField

            var formLinkName = zcForm.componentLinkName
            val fieldName = field.fieldName
            val isFeedBackForm = zcForm.isFeedbackForm

            val dateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH)
            val date = Date()
            val time = dateFormat.format(date)
            var linkNameValue: String = if (field.type == ZCFieldType.AUDIO &&
                    (linkName == null || linkName == "")) {
                field.fieldName + " " + time + ".mp3"
            } else if (field.type == ZCFieldType.SIGNATURE) {
                field.fieldName + ".png"
            } else if (linkName == null || linkName == "") {
                field.fieldName + " " + time + ".jpg"
            } else {
                linkName
            }
            if (isSubFormField) {
                // subform uploads use the subform's component link name
                val subFormField = field.baseForm!!.componentLinkName
                val subFormFieldName = field.baseForm!!.baseSubFormField!!.fieldName

                // Only the subform's component link name is used afterwards; the URL builder
                // receives it through formLinkName.
                formLinkName = subFormField
            }

            val nvPairs = ArrayList<BasicNameValuePair>()
            if (zcForm.baseLookupField != null) {
                nvPairs.addAll(ZOHOCreatorFormUtil.getRelatedParamsForBookingsForm(zcForm, zcForm.baseLookupField!!))
            }
            if (field.type == ZCFieldType.IMAGE && field.isAnnotate) {
                isImageAnnotation = true

                var annotateJson = recordValue.getAnnotateJson()
                annotateJson =
                        if (annotateJson != null && annotateJson.length > 0) annotateJson
                        else "{}"

                try {
                    annotateJson = URLEncoder.encode(annotateJson, "UTF-8")

                    nvPairs.add(BasicNameValuePair("annotatejson", annotateJson))
                } catch ( e : UnsupportedEncodingException) {
                }
            }

            val pair = V2.newFileUploadURLBookings(zcForm.appOwner!!, zcForm.appLinkName!!, formLinkName, field.fieldName, zcForm.getFormType(), nvPairs)
            val baseUrl1 = pair.url
            val finalNVPairs = pair.nvPair

            // The query-string assembly mirrors the other two paths, using the pairs returned by
            // the bookings builder.
            val originalTemp = StringBuffer(baseUrl1)

            if (!baseUrl1.endsWith("?")) {
                originalTemp.append("?")
            }
            if (finalNVPairs != null) {
                for (index in finalNVPairs.indices) {
                    val basicNameValuePair = finalNVPairs[index]
                    originalTemp.append(basicNameValuePair.name)
                    originalTemp.append("=")
                    originalTemp.append(basicNameValuePair.value)

                    if (index != finalNVPairs.size - 1) {
                        originalTemp.append("&")
                    }
                }
            }
            val baseUrl = originalTemp.toString()
            val hv = javax.net.ssl.HostnameVerifier { _, _ ->
                true
            }

            val fileUploaderThreadPoolCount = zcForm.fileUploaderThreadPoolSize

            val httpUrlResponse = postFileHttpUrlConnection(linkNameValue!!, baseUrl, inputStream, isFeedBackForm, fileUploaderThreadPoolCount)

            if (httpUrlResponse != null) {
                parseAndSetFileUploadResponse(httpUrlResponse, recordValue)
            }
        }

        /**
         * Prepares the stream for a record value and passes it on. Bytes come from the record
         * database helper when the value is a non-empty path starting with "/data/" and no
         * filePath is set. For image fields with imageType other than 1 and a filePath, the final
         * image is loaded from that path, falling back to fileValue when that returns null.
         * Otherwise fileValue is used as is.
         */
        suspend fun postFile(zcForm: ZCForm, field: ZCField, recordValue: ZCRecordValue, viewLinkName: String?) {
            var file: Any? = recordValue.fileValue
            val imagePath = recordValue.filePath
            var encryptImageID = recordValue.value
            var fileByteArray: ByteArray? = null
            var inputStream: InputStream? = null
            if (encryptImageID!!.length > 0 && encryptImageID.startsWith("/data/") && imagePath.length == 0) {
                val recordDBAdapter = ZOHOCreator.recordDBHelper
                // recordDBHelper may be null, which leaves fileByteArray null so the file branch
                // below uses fileValue.
                fileByteArray = recordDBAdapter?.getImageBitmap(encryptImageID)
            } else if (field.type == ZCFieldType.IMAGE) {
                val imageType = field.imageType
                if (imageType != 1 && imagePath.length > 0) {
                    file = ZOHOCreatorFormUtil.getFinalImageFromPath(imagePath)
                    if (file == null)
                        file = recordValue.fileValue
                }
            }
            // Database bytes take priority over the file object.
            if (fileByteArray != null) {
                inputStream = ByteArrayInputStream(fileByteArray)
            } else if (file != null) {
                // Because && binds tighter than ||, isFileUploadImageType only qualifies
                // FILE_UPLOAD; image and signature fields always take this branch. Every type that
                // takes it is expected to hold a Bitmap for the casts below.
                if (field.type == ZCFieldType.IMAGE || field.type == ZCFieldType.SIGNATURE || field.type == ZCFieldType.FILE_UPLOAD && recordValue.isFileUploadImageType) {
                    try {
                        val baos = ByteArrayOutputStream()
                        // Signatures are compressed losslessly as PNG at quality 100, and other
                        // images as JPEG at quality 80.
                        if (field.type == ZCFieldType.SIGNATURE) {
                            (file as Bitmap).compress(Bitmap.CompressFormat.PNG, 100, baos)
                            fileByteArray = baos.toByteArray()
                            inputStream = ByteArrayInputStream(fileByteArray)
                        } else {
                            (file as Bitmap).compress(Bitmap.CompressFormat.JPEG, 80, baos)
                            fileByteArray = baos.toByteArray()

                            // When the original file path is known, its EXIF metadata is copied
                            // onto the compressed JPEG with the orientation tag removed, so the
                            // upload keeps the source's other EXIF fields. Any failure while
                            // reading or rewriting is printed, and the plain compressed bytes are
                            // sent.
                            val fromFile = recordValue.getOrgFilePath()
                            if (fromFile != null && fromFile.isNotEmpty()) {
                                try {
                                    // Imaging.getMetadata returns metadata for the file's own
                                    // format, so a non-JPEG source fails this cast and lands in
                                    // the catch below.
                                    val imageMetadata = Imaging.getMetadata(File(fromFile)) as JpegImageMetadata?
                                    if (imageMetadata != null) {
                                        var noteNewExif = imageMetadata.exif
                                        val outputSet = noteNewExif?.outputSet
                                        if (outputSet != null) {
                                            outputSet.removeField(TiffTagConstants.TIFF_TAG_ORIENTATION)
                                            baos.flush()
                                            baos.close()
                                            noteNewExif = null
                                            val baosnew = ByteArrayOutputStream()
                                            val reWriter = ExifRewriter()
                                            // updateExifMetadataLossless copies the JPEG bytes
                                            // with the new EXIF set into baosnew without
                                            // re-encoding the image data.
                                            reWriter.updateExifMetadataLossless(fileByteArray, baosnew, outputSet)
                                            fileByteArray = baosnew.toByteArray()
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            inputStream = ByteArrayInputStream(fileByteArray)
                        }
                        baos.flush()
                        baos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else {
                    // Other types are expected to hold an InputStream, which is passed along
                    // unchanged; postFileHttpUrlConnection closes it when done.
                    inputStream = file as InputStream
                }
            }
            // inputStream can still be null here when no bytes or file were found.
            postFile(zcForm, field, inputStream, recordValue, viewLinkName)
        }

        /**
         * Sends one multipart/form-data POST with a single part named file and returns the
         * response body as text. Lookup failures and refused connections become a no-network
         * ZCException, and other IO failures are reported with diagnostics and become a
         * network-error ZCException. The input stream, the output stream and the connection are
         * closed in finally, so the caller's stream is consumed and closed here.
         */
        @Throws(ZCException::class)
        private suspend fun postFileHttpUrlConnection(fileName: String, url: String, bis: InputStream?,
                                              isFeedbackForm: Boolean, fileUploaderThreadPoolCount: Int,
                                              requestHeaders: Map<String, String>? = null): String? {
            val startTime = System.currentTimeMillis()
            var urlCon: HttpURLConnection? = null
            var dos: DataOutputStream? = null
            try {
                ZOHOCreator.setCustomSocketFactoryIfRequired()

                var netUrl: URL? = null
                netUrl = URL(url)

                urlCon = netUrl.openConnection() as HttpURLConnection
                // doOutput enables the request body, and caching is turned off so each upload goes
                // to the server.
                urlCon!!.doInput = true
                urlCon.doOutput = true
                urlCon.useCaches = false
                urlCon.requestMethod = "POST"
                urlCon.setRequestProperty("User-Agent", ZOHOCreator.userAgentString)
                urlCon.setRequestProperty("Connection", "Keep-Alive")
                urlCon.setRequestProperty("ENCTYPE", "multipart/form-data")
                // The boundary "*****" declared here must match the delimiter lines written into
                // the body below.
                urlCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****")
                val buildConfiguration: BuildConfiguration? = ZOHOCreator.buildConfiguration
                if (buildConfiguration != null) {
                    urlCon.setRequestProperty("AGENT-TYPE", buildConfiguration.getAgentType())
                }
                // With OAuth enabled, non-feedback forms send the OAuth helper's access token,
                // which must be non-null because of !!; feedback forms send no Authorization
                // header. Without OAuth, a non-zero portal ID with a signed-in user sends that
                // user's auth token, again skipped for feedback forms.
                if (ZOHOCreator.oAuthImplementationEnabled) {
                    if (!isFeedbackForm) {
                        val accessToken: String? = ZOHOCreator.getZCOAuthHelper()?.getAccessToken()
                        urlCon.setRequestProperty("Authorization", "Zoho-oauthtoken " + accessToken!!)
                    }
                } else if (ZOHOCreator.getPortalID() != 0L && ZOHOCreator.getZohoUser(true) != null && !isFeedbackForm) {
                    val authToken: String? = ZOHOCreator.getZohoUser(true)?.getAuthToken()
                    urlCon.setRequestProperty("Authorization", authToken)
                }
                // These run last, so a header set here overwrites an earlier one of the same name,
                // Authorization included.
                requestHeaders?.entries?.forEach {
                    urlCon.setRequestProperty(it.key, it.value)
                }
                // Getting the output stream opens the connection, so all request properties must
                // be set before this line.
                val stream: OutputStream = urlCon.outputStream
                dos = DataOutputStream(stream)
                dos!!.writeBytes("--*****\r\n")

                val originalName = fileName
                // The file name is capped at 154 characters while keeping the extension, taken
                // from the last dot and ignored when the dot is missing or first. "photo.jpg"
                // keeps its 5-character base, which is under the 150 limit; a 200-character name
                // ending in ".jpg" keeps 150 base characters plus ".jpg", 154 in total.
                val lastIndex = originalName.lastIndexOf(".")
                val extName = if (lastIndex > 0) originalName.substring(lastIndex) else ""
                var actualFileName = originalName.substring(0, Math.min(originalName.length - extName.length, 154 - extName.length))

                actualFileName = actualFileName+extName
                // This header is written as UTF-8 bytes because DataOutputStream.writeBytes keeps
                // only the low byte of each character and would garble non-ASCII file names; the
                // delimiter lines are ASCII, so writeBytes suffices for them.
                dos.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + actualFileName + "\"" + "\r\n").toByteArray(Charsets.UTF_8))
                dos.writeBytes("\r\n")

                // read file and write it into form...
                var bytesAvailable = bis!!.available()
                // The body is copied in chunks of at most 3072 bytes.
                // The loop ends once a read returns -1, so an empty stream sends an empty
                // file part.
                var bufferSize = 3072
                val buffer = ByteArray(bufferSize)
                var bytesRead = bis.read(buffer, 0, bufferSize)
                try {
                    while (bytesRead != -1) {
                        try {
                            // An OutOfMemoryError while writing is rethrown as IOException so that
                            // it reaches the network-error handling below.
                            dos.write(buffer, 0, bytesRead)
                        } catch (eMem: OutOfMemoryError) {
                            eMem.printStackTrace()
                            throw IOException(eMem)
                        }

                        bytesAvailable = bis.available()
                        val maxBufferSize = 3072
                        bufferSize = maxBufferSize
                        bytesRead = bis.read(buffer, 0, bufferSize)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw if (e is IOException) e else IOException(e)
                }

                // The boundary followed by "--" closes the multipart body; it must be written
                // before the response code is requested.
                dos.writeBytes("\r\n")
                dos.writeBytes("--*****--\r\n")

                var input: InputStream? = null
                // For any status other than 200 the error stream is read, so the server's error
                // body still reaches the response parser. Without an error body the input stream
                // is read instead.
                if (urlCon.responseCode == 200) {
                    // Asking for responseCode completes the request, so the whole body has to be
                    // written before that check.
                    input = urlCon.inputStream
                } else {
                    input = urlCon.errorStream ?: urlCon.inputStream
                }

                dos.flush()

                // read content
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
                // Lines are appended without separators, so line breaks in the response body are
                // dropped before parsing.
                val content = StringBuilder()
                try {
                    var line = reader.readLine()
                    while (line != null) {
                        content.append(line)
                        line = reader.readLine()
                    }
                } finally {
                    reader.close()
                }

                dos.close()
                input!!.close()
                return content.toString()
            } catch (exception: UnknownHostException) {
                exception.printStackTrace()
                throw ZCException(ZOHOCreator.getResourceString().getString("no_network_connection"), ZCException.NETWORK_ERROR)
            } catch (e: ConnectException) {
                e.printStackTrace()
                throw ZCException(ZOHOCreator.getResourceString().getString("no_network_connection"), ZCException.NETWORK_ERROR)
            } catch (e: IOException) {
                e.printStackTrace()
                // The diagnostics record how long the attempt took, whether the URL is on the EU
                // domain checked here, whether a customer portal is active, the annotation flag,
                // the live thread count and the pool size.
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime
                val isEUDomain = url.contains(".zoho.eu/")
                val isCustomerPortal = ZOHOCreator.getPortalID() != 0L
                val activeThreadCount = Thread.activeCount()
                var exceptionDetails = "Duration :" + duration + "\nisEUDomain :" + isEUDomain + " \nisCustomerPortal :" + isCustomerPortal +
                        "\nisImageAnnotation :" + isImageAnnotation + "\nactiveThreadCount :" + activeThreadCount +
                        "\nfileUploaderThreadPoolCount" + fileUploaderThreadPoolCount

                // The log line is only written when the exception has a message, and no analytics
                // report is sent when mobileInterface is null.
                e.message?.let { ZCAPI.writeLogMessage("Post file", it) }
                ZOHOCreator.mobileInterface?.addJAnalyticsNonFatelException("Post file exception" + exceptionDetails, e)
                throw ZCException(ZOHOCreator.getResourceString().getString("network_error"), ZCException.NETWORK_ERROR)
            } catch (te: ZCException) {
                te.printStackTrace()
                throw te
            } finally {
                // Each close is wrapped separately, so a failure closing the input stream still
                // lets the output stream close and the connection disconnect.
                try {
                    bis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    dos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                urlCon?.disconnect()
            }
        }
    }

    /**
     * Picks the view link name sent with the upload: the add view's link name if one is set, else
     * the bulk-edit view's, else the edit view's, else null. It then uploads through the
     * record-based postFile.
     */
    private suspend fun upload() {
        val sharableLinkName: String?
        if (zcForm.viewForAdd != null) {
            sharableLinkName = zcForm.viewForAdd!!.componentLinkName
        } else if (zcForm.viewForBulkEdit != null || zcForm.viewForEdit != null) {
            sharableLinkName = if (zcForm.viewForBulkEdit != null) {
                zcForm.viewForBulkEdit!!.componentLinkName
            } else if (zcForm.viewForEdit != null) {
                zcForm.viewForEdit!!.componentLinkName
            } else {
                null
            }
        } else {
            sharableLinkName = null
        }
        postFile(zcForm, field, recordValue, sharableLinkName)
        // Under the same condition as in doFileUpload, this clears the fileValue reloaded from
        // filePath for audio and video, so the loaded file is not kept on the record value after
        // the upload.
        if ((field.type == ZCFieldType.AUDIO || field.type == ZCFieldType.VIDEO) && recordValue.filePath.length > 0) {
            recordValue.fileValue = null
        }
    }
}
