/*
 * Builds and fills the views that show media, subform, formula, rich text and AR model values in a
 * report's summary layout. Each item view is built once with a holder object stored under
 * R.id.holder_id, and the setRecordValues* methods reuse those children by index, add new ones
 * when there are more items and hide the rest. Image loads and the AR viewer are sent to
 * actionHandler as ReportUIAction requests. File downloads are tracked in
 * ZCViewUtil.downloaderRunningThreads under a key made from field name, record id and item text,
 * so that a repeated tap cannot start a second download. imageHeight feeds the HTML built for
 * subform web views, so setImageHeight must be called before setRecordValuesForSubForm for the new
 * height to be used.
 */
package com.zoho.creator.ui.report.base.detailview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.FileDownloader
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ValueAndIconPair
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.ARFieldViewHolder
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.SummaryImageHolder.FileUploadViewHolder
import com.zoho.creator.ui.report.base.SummaryImageHolder.ImageFieldViewHolder
import com.zoho.creator.ui.report.base.SummaryImageHolder.MediaFieldViewHolder
import com.zoho.creator.ui.report.base.SummaryImageHolder.SubformViewHolder
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.ZCViewUtil
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.layoutbuilder.AbstractLayoutBuilder
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.uiactions.LoadImageUIActionInfo
import com.zoho.creator.ui.report.base.model.uiactions.OpenARFieldViewer

import java.io.File
import java.net.URLConnection
import java.util.regex.Pattern

import org.jsoup.Jsoup

/**
 * subFormReportProperties is passed into the file download URL, and layoutBuilderHelper handles
 * permission checks and saving copies to Downloads for the media rows.
 */
class ReportColumnLayoutBuilderForSummary(private val context: Context, private val baseReport: ZCReport, private var subFormReportProperties: SubFormReportProperties?, private val layoutBuilder: AbstractLayoutBuilder, private val actionHandler: ReportActionHandler, private val layoutBuilderHelper: LayoutBuilderHelper) {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Default height handed to ZCViewUtil.getFileUploadUrlForSubformImageValue for every subform
     * image entry; setImageHeight replaces it for later builds.
     */
    private var imageHeight = 100

    fun setImageHeight(imageHeight: Int) {
        this.imageHeight = imageHeight
    }

    /**
     * Returns one item view for a media field type with its holder attached, or null for any other
     * type so that callers can skip it. Image, signature and file upload share a frame that holds
     * a hidden ImageView and a 72dp progress frame with a centred 20dp spinner; audio and video
     * get a single inflated media row.
     */
    private fun getViewForMediaFieldTypeWithHolder(fieldType: ZCFieldType): View? {
        // These two tinted layers are used as backgrounds only in dark mode; in light mode outline
        // drawables are used instead.
        val firstLayerColor = ColorDrawable(ContextCompat.getColor(this.context, R.color.detail_view_card_bg_color))
        DrawableCompat.setTint(firstLayerColor, ContextCompat.getColor(this.context, R.color.fifteen_percent_white))
        DrawableCompat.setTintMode(firstLayerColor, PorterDuff.Mode.SRC_OVER)
        val secondLayerColor = ColorDrawable(ContextCompat.getColor(this.context, R.color.detail_view_card_bg_color))
        DrawableCompat.setTint(secondLayerColor, ContextCompat.getColor(this.context, R.color.twelve_percent_white))
        DrawableCompat.setTintMode(secondLayerColor, PorterDuff.Mode.SRC_OVER)
        return when {
            fieldType == ZCFieldType.IMAGE || fieldType == ZCFieldType.SIGNATURE || fieldType == ZCFieldType.FILE_UPLOAD -> {
                val imageContainerLayout = FrameLayout(this.context)
                imageContainerLayout.layoutParams = ViewGroup.LayoutParams(-1, ZCBaseUtil.dp2px(72, this.context))
                // In dark mode the progress frame gets no background at all.
                if(!ZCBaseUtilKt.isDarkMode(this.context)) {
                    imageContainerLayout.background = ContextCompat.getDrawable(this.context, R.drawable.media_field_retry_outline_stroke)
                }
                imageContainerLayout.id = R.id.progressBarLayout
                val progressBar = ProgressBar(this.context)
                val progressBarLayoutparams = FrameLayout.LayoutParams(ZCBaseUtil.dp2px(20, this.context), ZCBaseUtil.dp2px(20, this.context))
                progressBarLayoutparams.gravity = Gravity.CENTER
                progressBar.layoutParams = progressBarLayoutparams
                imageContainerLayout.addView(progressBar)

                val containerFrameLayout = FrameLayout(this.context)
                containerFrameLayout.layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
                containerFrameLayout.id = R.id.imageFieldContainer
                val imageView = ImageView(this.context)
                imageView.layoutParams = FrameLayout.LayoutParams(-2, -2)
                imageView.adjustViewBounds = true
                // The image stays GONE until a bitmap is shown, so the progress frame is what the
                // user sees first.
                imageView.visibility = View.GONE
                imageView.id = R.id.image_view
                containerFrameLayout.addView(imageView)
                containerFrameLayout.addView(imageContainerLayout)
                // A file upload can hold an image or any other file, so its container stacks the
                // image frame and the media row, and FileUploadViewHolder later shows one of them
                // based on the file extension.
                if (fieldType == ZCFieldType.FILE_UPLOAD) {
                    val containerLayout = FrameLayout(this.context)
                    containerLayout.addView(containerFrameLayout)
                    val mediaLayout = LayoutInflater.from(this.context).inflate(R.layout.summary_fileupload_audio_video, null)
                    val fileUploadContainerLayout = mediaLayout.findViewById<LinearLayout>(R.id.file_upload_audio_video_container_layout)
                    val fileIconLabel: TextView = mediaLayout.findViewById<View>(R.id.fileIcon) as ZCCustomTextView
                    val mediaLine1TextView: TextView = mediaLayout.findViewById<View>(R.id.mediaFieldLine1) as ZCCustomTextView
                    val moreOptionsIcon: TextView = mediaLayout.findViewById<View>(R.id.more_options_button) as ZCCustomTextView
                    if(ZCBaseUtilKt.isDarkMode(this.context)) {
                        mediaLayout.background=firstLayerColor
                        mediaLayout.findViewById<LinearLayout>(R.id.fileIcon_Container).background=secondLayerColor
                    } else {
                        fileUploadContainerLayout.background = ContextCompat.getDrawable(this.context, R.drawable.media_field_outline_strok)
                    }
                    mediaLayout.id = R.id.fileUploadFieldContainer
                    fileIconLabel.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                    mediaLine1TextView.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                    moreOptionsIcon.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                    containerLayout.addView(mediaLayout)
                    // The holder is stored on the outer container, which is the view that
                    // setRecordValuesForMediaField reads the tag from.
                    containerLayout.setTag(R.id.holder_id, FileUploadViewHolder(containerLayout))
                    containerLayout
                } else {
                    val imageViewHolder = ImageFieldViewHolder(containerFrameLayout)
                    // SRC_ATOP recolours only the drawn pixels, so signature strokes take the
                    // signature colour while transparent areas stay clear.
                    if(fieldType == ZCFieldType.SIGNATURE){
                        imageViewHolder.imageView.setColorFilter(ContextCompat.getColor(this.context,R.color.detail_view_signature_field_value_color),
                            PorterDuff.Mode.SRC_ATOP)
                    }
                    containerFrameLayout.setTag(R.id.holder_id, imageViewHolder)
                    containerFrameLayout
                }
            }
            fieldType == ZCFieldType.VIDEO || fieldType == ZCFieldType.AUDIO -> {
                val mediaLayout = LayoutInflater.from(this.context).inflate(R.layout.summary_fileupload_audio_video, null)
                val fileUploadContainerLayout = mediaLayout.findViewById<LinearLayout>(R.id.file_upload_audio_video_container_layout)
                val fileIconLabel: TextView = mediaLayout.findViewById<View>(R.id.fileIcon) as ZCCustomTextView
                val mediaLine1TextView: TextView = mediaLayout.findViewById<View>(R.id.mediaFieldLine1) as ZCCustomTextView
                val moreOptionsIcon: TextView = mediaLayout.findViewById<View>(R.id.more_options_button) as ZCCustomTextView
                if(ZCBaseUtilKt.isDarkMode(this.context)) {
                    mediaLayout.background=firstLayerColor
                    mediaLayout.findViewById<LinearLayout>(R.id.fileIcon_Container).background=secondLayerColor
                } else {
                    fileUploadContainerLayout.background = ContextCompat.getDrawable(this.context, R.drawable.media_field_outline_strok)
                }
                // The icon glyph depends on the type: video and audio each have their own icon
                // string.
                when (fieldType) {
                    ZCFieldType.VIDEO -> fileIconLabel.setText(R.string.icon_summary_video_field)
                    ZCFieldType.AUDIO -> fileIconLabel.setText(R.string.icon_summary_mp3_field)
                    else -> fileIconLabel.setText(R.string.icon_summary_file_unknown)
                }
                fileIconLabel.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                mediaLine1TextView.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                moreOptionsIcon.setTextColor(ZCBaseUtil.getThemeColor(this.context))
                mediaLayout.setTag(R.id.holder_id, MediaFieldViewHolder(mediaLayout))
                mediaLayout
            }
            else -> null
        }
    }

    /**
     * Same as the type overload, using the field's type.
     */
    fun getViewForMediaField(field: ZCField): View {
        return getViewForMediaField(field.type)
    }

    /**
     * Wraps the first item view in a full-size vertical LinearLayout. For unsupported types the
     * container is empty. setRecordValuesForMediaField appends more children to this container
     * when a value holds several files.
     */
    fun getViewForMediaField(fieldType: ZCFieldType): View {
        val linearLayout = LinearLayout(this.context)
        linearLayout.layoutParams = FrameLayout.LayoutParams(-1, -1)
        linearLayout.orientation = LinearLayout.VERTICAL
        getViewForMediaFieldTypeWithHolder(fieldType)?.let {
            linearLayout.addView(it)
        }
        return linearLayout
    }

    /**
     * Hides the container when record or value is missing, when the container is not a ViewGroup,
     * or when the display value is empty. Otherwise it fills one child per comma-separated item.
     */
    fun setRecordValuesForMediaField(viewContainer: View, datablock: ZCDatablock?, record: ZCRecord?, value: ZCRecordValue?, helper: ZCViewUtil.OnPostSummaryFileDownloadActionsHelper?) {
        if (record == null || value == null || viewContainer !is ViewGroup) {
            viewContainer.visibility = View.GONE
            return
        }
        if (TextUtils.isEmpty(value.displayValue)) {
            viewContainer.visibility = View.GONE
            return
        }
        viewContainer.visibility = View.VISIBLE
        val fieldType = value.field.type
        // Items are split on ", ". For "a.jpg, b.pdf" with one existing child, child 0 is reused
        // and a second child is created for b.pdf.
        value.displayValue!!.split(", ").forEachIndexed { index, itemText ->
            val viewToBeUsed = if (index < viewContainer.childCount) {
                viewContainer.getChildAt(index)
            } else {
                // For types that yield no view, that item is skipped and no child is added.
                val viewForMediaField = getViewForMediaFieldTypeWithHolder(fieldType) ?: return@forEachIndexed
                // LinearLayout params are used when the parent is a LinearLayout so the 10dp top
                // margin is honoured there.
                val mediaFieldLayoutparams: ViewGroup.MarginLayoutParams = if (viewContainer is LinearLayout) {
                    LinearLayout.LayoutParams(-1, -2)
                } else {
                    ViewGroup.MarginLayoutParams(-1, -2)
                }
                mediaFieldLayoutparams.topMargin = ZCBaseUtil.dp2px(10, this.context)
                viewForMediaField.layoutParams = mediaFieldLayoutparams
                viewContainer.addView(viewForMediaField)
                viewForMediaField

            }
            viewToBeUsed.visibility = View.VISIBLE
            // The holder type decides the path: images load directly, file uploads choose between
            // image and file row, and audio or video always use the media row.
            when (val holder = viewToBeUsed.getTag(R.id.holder_id)) {
                is ImageFieldViewHolder -> {
                    setValuesForImageFileHolder(holder, this.baseReport, datablock, record, value, itemText, helper, index)
                }
                is FileUploadViewHolder -> {
                    if (TextUtils.isEmpty(itemText)) {
                        holder.hideView()
                    } else {
                        // The extension is the text after the last dot; with no dot, lastIndexOf
                        // gives -1 and the whole string is used. "docs/photo.png" gives "png",
                        // which is then looked up in ZCBaseUtil.supportedImageFormats.
                        val imageExtension = itemText.substring(itemText.lastIndexOf(".") + 1)
                        if (ZCBaseUtil.supportedImageFormats.contains(imageExtension)) {
                            holder.showImageView()
                            setValuesForImageFileHolder(holder.imageFieldViewHolder, this.baseReport, datablock, record, value, itemText, helper, index)

                        } else {
                            holder.showFileUploadView()
                            setValuesForMediaFieldHolder(holder.mediaFieldViewHolder, this.baseReport, datablock, record, value, itemText, helper)

                        }
                    }
                }
                is MediaFieldViewHolder -> {
                    setValuesForMediaFieldHolder(holder, this.baseReport,datablock, record, value, itemText, helper)
                }
            }
        }
        // Children beyond the item count are hidden rather than removed, so they can be reused
        // later. With "a, b" and four children, children 2 and 3 are hidden.
        for (i in value.displayValue!!.split(", ").count() until viewContainer.childCount) {
            viewContainer.getChildAt(i)?.visibility = View.GONE
        }
    }

    /**
     * Empty text hides the holder. A bitmap already in the memory cache is shown at once;
     * otherwise a LOAD_IMAGE action is sent and the handler does the loading, with the holder's
     * progress container passed along.
     */
    private fun setValuesForImageFileHolder(holder: ImageFieldViewHolder, report: ZCReport?, datablock: ZCDatablock?, record: ZCRecord, value: ZCRecordValue, itemText: String, helper: ZCViewUtil.OnPostSummaryFileDownloadActionsHelper?, index: Int) {
        if (TextUtils.isEmpty(itemText)) {
            holder.hideView()
        } else {
            val cachedBitmap = getBitmapForFileUpload(context, itemText)
            if (cachedBitmap != null) {
                holder.showImageView()
                ZCReportUIUtil.setImageToBitmap(this.context, holder.imageView, cachedBitmap, record, value, itemText, index, actionHandler)
            } else {
                // Related datablocks need extra details to resolve the image download URL
                val imageLoaderForRelatedDatablock = if(datablock != null && report != null && datablock.blockType == 2){
                    ZCBaseUtil.MCImageDownloaderTaskHolder().also {
                        it.viewIDOfRelatedDataBlock = datablock.viewID
                        it.datablock = datablock
                        // The field is addressed as the report's base form link name, a dot, then
                        // the field name, for example "Orders.Photo".
                        it.imageFieldNameInRelatedDatablock = report.baseFormLinkName+"."+value.field.fieldName
                        it.baseRecordId = report.baseRecordIdForRelatedDataBlockCase
                    }

                } else {
                    null
                }
                // The item index is passed so the handler can tell apart the images of one
                // multi-file value.
                val loadImageUIActionInfo = LoadImageUIActionInfo(itemText, holder.imageView, record.recordId, value, holder.progressContainer, null,imageLoaderForRelatedDatablock,index)
                actionHandler.executeAction(ReportUIAction.LOAD_IMAGE, loadImageUIActionInfo)
            }
        }
    }

    /**
     * Derives the display name and local file for one item, sets the two text lines for the
     * downloading, missing or present state, and wires the tap and more-options listeners that
     * open, save or download the file.
     */
    private fun setValuesForMediaFieldHolder(holder: MediaFieldViewHolder, report: ZCReport, datablock: ZCDatablock?, record: ZCRecord, value: ZCRecordValue, itemText: String, helper: ZCViewUtil.OnPostSummaryFileDownloadActionsHelper?) {
        val fieldType = value.field.type
        // For "/files/123_report.pdf": extension is "pdf", imageUrl is "123_report.pdf", and
        // fileName is "report.pdf", because the text up to the first underscore is dropped. With
        // no underscore, indexOf gives -1 and the whole name is kept.
        val extension = itemText.substring(itemText.lastIndexOf(".") + 1)
        val imageUrl = itemText.substring(itemText.lastIndexOf("/") + 1)
        val fileName = imageUrl.substring(imageUrl.indexOf("_") + 1)
        // Audio and video file names may carry a numeric prefix that is not shown to the user
        val fileDisplayName: String = if (fieldType == ZCFieldType.AUDIO || fieldType == ZCFieldType.VIDEO) {
            var displayName: String
            val index = fileName.indexOf("_")
            // The underscore must come after the first character and far enough before the
            // extension. For fileName "20_song.mp3" (length 11, extension length 3), index 2 is
            // below 11-3-2=6, and "20" parses as an Int, so the name shown is "song.mp3". A
            // non-numeric prefix keeps the full fileName.
            if (index > 0 && index < fileName.length - extension.length - 2) {
                displayName = fileName.substring(0, index)
                try {
                    displayName.toInt()
                    displayName = fileName.substring(index + 1)
                } catch (e: NumberFormatException) {
                    displayName = fileName
                }
            } else {
                displayName = fileName
            }
            displayName
        } else {
            fileName
        }
        // This flag decides whether a missing file shows a Download label and whether audio or
        // video may fall back to internal storage.
        val isMediaDownloadableForField = ZCBaseUtil.isMediaDownloadableForField(value)
        // The same key marks a running download, is stored on the holder and is handed to the
        // download listener.
        val downloaderStatusId = value.field.fieldName + record.recordId + itemText
        var videoDownloadLocation = ""
        val internalStorageVideoDownloadLocation: String?
        when (fieldType) {
            ZCFieldType.VIDEO -> {
                holder.fileIcon.setText(R.string.icon_summary_video_field)
                videoDownloadLocation = ZCBaseUtil.getVideoFieldDownloadLocation(this.context)
                internalStorageVideoDownloadLocation = ZCBaseUtil.getInternalStorageVideoPathForReport(context)
            }
            ZCFieldType.AUDIO -> {
                holder.fileIcon.setText(R.string.icon_summary_mp3_field)
                videoDownloadLocation = ZCBaseUtil.getAudioFileDownloadLocation(this.context)
                internalStorageVideoDownloadLocation = ZCBaseUtil.getInternalStorageAudioPathForReport(context)
            }
            else -> {
                holder.fileIcon.setText(ZCViewUtil.getFileTypeIconSummaryNew(extension, this.context))
                videoDownloadLocation = ZCBaseUtil.getFileDownloadLocation(this.context)
                internalStorageVideoDownloadLocation = null
            }
        }
        // "Play" is shown for audio, video or a file whose extension ZCViewUtil treats as media;
        // "Open" is shown for everything else.
        val actionToStartMedia: String = if (fieldType == ZCFieldType.VIDEO || fieldType == ZCFieldType.AUDIO || ZCViewUtil.isMediaField(extension)) {
            context.resources.getString(R.string.ui_label_play)
        } else {
            context.resources.getString(R.string.ui_label_open)
        }
        var isInternalDownload = false
        // Text that already starts with /storage/ or /data/ is used as a local path. Otherwise the
        // file is looked for in external storage under the type's folder. For audio or video
        // missing there, the internal-storage file is used when the field is not downloadable or
        // that file already exists, and isInternalDownload makes a later download target filesDir.
        val fileTobeDownloaded: File = if (itemText.startsWith("/storage/") || itemText.startsWith("/data/")) File(itemText) else {
            val file = File(ZCViewUtil.getExternalStorageDirForStoringFiles(this.context), videoDownloadLocation + imageUrl)
            if (!file.exists() && (fieldType == ZCFieldType.VIDEO || fieldType == ZCFieldType.AUDIO)) {
                val internalStorageFile = File(this.context.filesDir, internalStorageVideoDownloadLocation + imageUrl)
                if (!isMediaDownloadableForField || internalStorageFile.exists()) {
                    isInternalDownload = true
                    internalStorageFile
                } else {
                    file
                }
            } else {
                file
            }
        }
        // There are three states: a running download shows the progress bar; a missing file shows
        // a Download or Play/Open label with its size; a present file shows its action, the
        // more-options button, and either a duration or a name.
        if (!fileTobeDownloaded.exists() || ZCViewUtil.downloaderRunningThreads.contains(downloaderStatusId)) {
            if (ZCViewUtil.downloaderRunningThreads.contains(downloaderStatusId)) {
                holder.showProgressBar()
            } else {
                if(isMediaDownloadableForField){
                    holder.mediaFieldLine1.text = context.resources.getString(R.string.ui_label_download)
                } else {
                    holder.mediaFieldLine1.text = actionToStartMedia
                }
                // Size below 100 is shown as-is in KB. Larger sizes are multiplied by 0.001 and
                // shown as MB with two decimals, so 2500 gives "2.50 MB" (the decimal mark follows
                // the default locale). Size 0 hides the second line.
                if (value.size != 0f) {
                    if (value.size < 100f) {
                        holder.mediaFieldLine2.text = "" + value.size + " KB"
                    } else {
                        holder.mediaFieldLine2.text = "" + String.format("%.2f", value.size * 0.001) + " MB"
                    }
                } else {
                    holder.mediaFieldLine2.visibility = View.GONE
                }
            }
        } else {
            holder.mediaFieldLine1.text = actionToStartMedia
            holder.moreOptionsView.visibility=View.VISIBLE
            if (fieldType == ZCFieldType.AUDIO || fieldType == ZCFieldType.VIDEO) {
                // getFileDuration returns an empty string when reading fails, and that hides the
                // second line.
                val duration = getFileDuration(fileTobeDownloaded.path, fieldType)
                if (duration == null || duration.isEmpty()) {
                    holder.mediaFieldLine2.visibility = View.GONE
                } else {
                    holder.mediaFieldLine2.text = duration
                }
            } else {
                holder.mediaFieldLine2.text = fileDisplayName
            }
        }
        // Once permission is granted, the container is clicked again so the download branch below
        // runs without another tap.
        val permissionInterface = object : PermissionCallback {
            override fun updatePermissionUI(resultCode: Int, permissionStatus: Boolean) {
                if (permissionStatus) {
                    holder.container.performClick()
                }
            }
        }

        val uiInterface = object : UiCallback {
            override fun updateUI() {
                holder.showDetailsLayout()
            }
        }
        // Option 1 opens the local file, and option 2 saves a copy to Downloads for audio, video
        // and file upload fields. The ids match the ValueAndIconPair entries created in the click
        // listeners below.
        val onOptionClickedListener = object : ZCBaseUtilKt.OnOptionClickedListener {
            override fun onOptionClick(item: ValueAndIconPair) {
                when (item.id) {
                    1 -> {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val uri: Uri?
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            uri = FileProvider.getUriForFile(context, context.packageName + ".provider", fileTobeDownloaded)
                            intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()))
                        } else {
                            uri = Uri.fromFile(fileTobeDownloaded)
                            intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri!!.toString()))
                        }
                        try {
                            context.startActivity(intent)
                        } catch (ActNotFound: ActivityNotFoundException) {
                            if (fieldType == ZCFieldType.AUDIO) {
                                ZCBaseUtil.getCustomAudioPlayer(fileTobeDownloaded.path, context)
                            } else {
                                context.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.generalinfo_choosermessage_choosetocompleteaction)))
                            }
                        }
                    }
                    2 -> {
                        val mediaTypes = listOf(ZCFieldType.AUDIO, ZCFieldType.VIDEO, ZCFieldType.FILE_UPLOAD)
                        if (mediaTypes.contains(fieldType)) {
                            layoutBuilderHelper.addToDownloadsMediaStore(fileDisplayName, fileTobeDownloaded)
                        }
                    }
                }
            }
        }


        // The more-options menu offers only the save option, id 2.
        holder.moreOptionsView.setOnClickListener {
            val options = ArrayList<ValueAndIconPair>()
            val valueAndIconPair = ValueAndIconPair(2, context.resources.getString(R.string.icon_save_to_device), context.resources.getString(R.string.ui_label_save_to_device))
            options.add(valueAndIconPair)
            ZCBaseUtilKt.showAlertDialogForShowingOptions(context, options, onOptionClickedListener)
        }
        holder.container.setOnClickListener { it ->
            if (fileTobeDownloaded.exists() && !ZCViewUtil.downloaderRunningThreads.contains(downloaderStatusId)) {
                val item: ValueAndIconPair? = when (fieldType) {
                    ZCFieldType.AUDIO -> {
                        ValueAndIconPair(1, context.resources.getString(R.string.icon_play), context.resources.getString(R.string.ui_label_play_audio))
                    }
                    ZCFieldType.VIDEO -> {
                        ValueAndIconPair(1, context.resources.getString(R.string.icon_play), context.resources.getString(R.string.ui_label_play_video))
                    }
                    ZCFieldType.FILE_UPLOAD -> {
                        ValueAndIconPair(1, context.resources.getString(R.string.icon_View), context.resources.getString(R.string.ui_label_open_file))
                    }
                    else -> null
                }
                if (item != null) {
                    onOptionClickedListener.onOptionClick(item)
                }
            } else if (!ZCBaseUtil.isNetworkAvailable(this.context)) {
                // When offline, a spinner shows for 300 ms, then the details come back with a
                // no-network snackbar.
                holder.showProgressBar()
                Handler().postDelayed({
                    holder.showDetailsLayout()
                    val snackbar = Snackbar.make(holder.container, this.context.resources.getString(R.string.commonerror_nonetwork), Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }, 300)
            } else if (!ZCViewUtil.downloaderRunningThreads.contains(downloaderStatusId)) {
                // If permission is not yet granted, this tap stops here; permissionInterface
                // repeats the click once the user allows it.
                if (!layoutBuilderHelper.checkAppPermission(103,
                        211,true,false,null,permissionInterface)) {
                    return@setOnClickListener
                }
                val downloadUrl = ImageDownloadUtil.getFileDownloadURLForDownloadingFile(record.recordId, value, datablock, null, this.subFormReportProperties, itemText, null, -1,false)
                // The download goes to filesDir when the internal-storage file was chosen above,
                // and to external storage otherwise; in both cases it uses the same file name
                // imageUrl.
                val downloadLocation = if (isInternalDownload) {
                    this.context.filesDir.path + internalStorageVideoDownloadLocation
                } else {
                    ZCViewUtil.getExternalStorageDirForStoringFiles(this.context).absolutePath + videoDownloadLocation
                }
                holder.setDownloadId(downloaderStatusId)
                FileDownloader(downloadUrl, downloadLocation, imageUrl).setFileDownloadStatusListener(DownloadStatusListener(downloaderStatusId, holder,
                    this@ReportColumnLayoutBuilderForSummary, actionToStartMedia, fieldType, fileTobeDownloaded, helper, record,fileDisplayName)).startDownload()
                holder.showProgressBar()
                // Adding the key marks the download as running, so later taps neither open the
                // file nor start another download.
                ZCViewUtil.downloaderRunningThreads.add(downloaderStatusId)
            }
        }
    }

    // Formats the media duration as [hours:]minutes:seconds
    private fun getFileDuration(filePath: String, videoType: ZCFieldType): String {
        // For 3,725,600 ms: secFromMs 3725, milliSeconds 600, hours 1, remSeconds 125, minutes 2,
        // seconds 5, plus the rounding that ZCBaseUtil.roundOffValueToSecondsFromMilliseconds
        // applies to 600. Audio pads minutes to two digits ("1:02:05"); video does not ("1:2:05").
        // Any exception leaves an empty string, and the retriever is always released in finally.
        var totalDuration = ""
        val metaRet = MediaMetadataRetriever()
        try {
            metaRet.setDataSource(filePath)
            val dur = metaRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            val secFromMs = dur / 1000
            val milliSeconds = (dur % 1000).toInt()
            val hours = (secFromMs / (60 * 60)).toInt()
            val remSeconds = (secFromMs - hours * 60 * 60).toInt()
            val minutes = (remSeconds / 60).toInt()
            var seconds = (secFromMs - (hours * 3600 + minutes * 60)).toInt()
            seconds += ZCBaseUtil.roundOffValueToSecondsFromMilliseconds(milliSeconds)
            if (hours > 0) {
                totalDuration = "$hours:"
            }
            if (minutes < 10 && videoType == ZCFieldType.AUDIO) {
                totalDuration = "${totalDuration}0$minutes:"
            } else {
                totalDuration = "$totalDuration$minutes:"
            }
            if (seconds < 10) {
                totalDuration = "${totalDuration}0$seconds"
            } else {
                totalDuration = """$totalDuration$seconds"""
            }

        } catch (e: Exception) {
            Log.e("", e.toString())
        } finally {
            metaRet.release()
        }

        return totalDuration
    }

    /**
     * Only the in-memory cache is checked; null tells the caller to request a load.
     */
    fun getBitmapForFileUpload(context: Context?, url: String?): Bitmap? {
        val b = ZCReportUIUtil.getBitmapFromMemCache(url)//image cached in memory
        if (b != null)
            return b
        return null
    }

    /**
     * Matches an <img tag whose src attribute uses a double quote, with at most one space on each
     * side of "=". So `<img class="a" src="x.png">` matches, while single-quoted src values do
     * not.
     */
    private val SUBFORM_WEB_VIEW_REGEX = Pattern.compile("<img [^>]*((src)( |)(=)( |)(\"))")

    /**
     * Acts only when the view carries a SubformViewHolder. Subform and linked lookup values go to
     * a web view when any entry has an image, and otherwise to linked text. Formula and rich text
     * values go to a web view for HTML, and otherwise to a label. The web view and text view are
     * created once and kept on the holder.
     */
    fun setRecordValuesForSubForm(view: View, datablock: ZCDatablock?, record: ZCRecord, value: ZCRecordValue?) {
        if (value?.field == null)
            return

        if (view.getTag(R.id.holder_id) is SubformViewHolder) {
            val fieldType = value.field.type

            val subformHolder = view.getTag(R.id.holder_id) as SubformViewHolder

            if (ZCFieldType.SUB_FORM == fieldType || value.field.isLinkedLookup) {
                val subformEntriesMap = value.subformEntriesKeyValueList
                // Entries with images are rendered in a web view
                val isWebView = subformEntriesMap.values.any { SUBFORM_WEB_VIEW_REGEX.matcher(it).find() }

                if (isWebView) {
                    // A view id is passed into the HTML only when the datablock's blockType is 2;
                    // in every other case it is null.
                    val DBViewId = if(datablock != null && datablock.blockType == 2){
                        "${datablock.viewID}"
                    }else{
                        null
                    }
                    if (subformHolder.webView == null) {
                        subformHolder.webView = createWebViewForSubForm()
                        subformHolder.rootView.addView(subformHolder.webView)
                    }
                    // The "Component" name matches the onclick handlers
                    // Component.openSubformSummary(n) written by constructHtmlForSubFormWebView.
                    // It is registered again on each bind, with the current record and entries.
                    subformHolder.webView!!.addJavascriptInterface(JavaScriptInterface(value, this, record, subformEntriesMap, context), "Component")
                    // A bgColor of 0 clears the background instead of painting a transparent
                    // colour.
                    if (value.bgColor == 0) {
                        subformHolder.webView!!.background = null
                    } else {
                        subformHolder.webView!!.setBackgroundColor(value.bgColor)
                    }
                    subformHolder.webView!!.loadDataWithBaseURL(null, constructHtmlForSubFormWebView(this.baseReport, record, value,DBViewId), "text/html", "utf-8", null)
                    subformHolder.showWebview()
                } else {
                    val subformValues = StringBuilder()
                    var isLink = false
                    // Linked entries in online view become anchors with href
                    // "<index>@ZCSep@<index>", and entries are separated by two line breaks. Two
                    // entries give `<a href="0@ZCSep@0">A</a><br /><br /><a
                    // href="1@ZCSep@1">B</a>`.
                    subformEntriesMap.entries.forEachIndexed { index, mutableEntry ->

                        val stringValue = mutableEntry.value
                        if ((value.field.isLinkedSubform || value.field.isLinkedLookup) && !baseReport.isShowingOfflineView) {
                            isLink = true
                            // fromHtml removes markup; any "<" left over came from an entity, so
                            // it is encoded again so that it is not read as a tag when the whole
                            // string is parsed later.
                            var parsedText = Html.fromHtml(stringValue).toString()
                            if (parsedText.contains("<")) {
                                parsedText = TextUtils.htmlEncode(parsedText)
                            }
                            subformValues.append("<a href=\"$index@ZCSep@$index\">$parsedText</a>")
                        } else {
                            subformValues.append(stringValue)
                        }
                        if (index != subformEntriesMap.size - 1) {
                            subformValues.append("<br />")
                            subformValues.append("<br />")
                        }
                    }

                    var linkedSubformData = subformValues.toString()
                    // Raw newlines are turned into <br /> because Html.fromHtml collapses them.
                    linkedSubformData = linkedSubformData.replace("\n".toRegex(), "<br />")
                    if (subformHolder.textView == null) {
                        val textView = ZCCustomTextView(context, null)
                        subformHolder.textView = textView
                        textView.setTextStyle(ZCCustomTextStyle.NORMAL)
                        textView.setTextColor(ContextCompat.getColor(context,R.color.detail_view_table_layout_field_value_text_color))
                        textView.setTextIsSelectable(true)
                        textView.movementMethod = LinkMovementMethod.getInstance()
                        textView.setLinksClickable(true)
                        textView.isFocusable = true
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        subformHolder.rootView.addView(textView)
                    }
                    val originalText = Html.fromHtml(linkedSubformData)
                    val s = SpannableStringBuilder(originalText)
                    // The background colour span covers the whole text.
                    s.setSpan(BackgroundColorSpan(value.bgColor), 0, originalText.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    val spans = s.getSpans(0, originalText.length, URLSpan::class.java)
                    spans.forEachIndexed { index, span ->
                        val parts = span.url.split("@ZCSep")
                        val spanPosition = try {
                            parts[0].toInt()
                        } catch (e: NumberFormatException) {
                            index
                        }
                        val start = s.getSpanStart(span)
                        val end = s.getSpanEnd(span)
                        val flags = s.getSpanFlags(span)
                        val clickable = SubFormClickable(value, this@ReportColumnLayoutBuilderForSummary, spanPosition, record, subformEntriesMap, span)
                        if(!span.url.contains("mailto")) {
                            s.setSpan(clickable, start, end, flags)
                            s.removeSpan(span)
                        }
                    }
                    subformHolder.textView!!.text = s
                    if (value.isTextColorApplied) {
                        subformHolder.textView!!.setLinkTextColor(value.textColor)
                    } else {
                        subformHolder.textView!!.setLinkTextColor(ZCViewUtil.getLinkColor(context))
                    }
                    // The link colour is applied to the whole text only when the entries are links
                    // and no text colour is set on the value.
                    if (isLink && !value.isTextColorApplied) {
                        subformHolder.textView!!.setTextColor(ZCViewUtil.getLinkColor(context))
                    } else if (value.isTextColorApplied) {
                        subformHolder.textView!!.setTextColor(value.textColor)
                    }
                    ZCViewUtil.setConditionFormatingChanges(subformHolder.textView!!, value)
                    // Conditional formatting is applied first, and then underlines are stripped
                    // from the links.
                    ZCViewUtil.stripUnderlines(subformHolder.textView!!)
                    subformHolder.showTextView()
                }
            } else if (ZCFieldType.FORMULA == fieldType || ZCFieldType.RICH_TEXT == fieldType) {
                // A formula uses the web view only when its display type is "html" and the value
                // contains "<div"; rich text defers to ZCViewUtil.isWebViewForRichTextField.
                val isFormulaHtmlType = ZCFieldType.FORMULA == fieldType && "html" == value.field.formulaDisplayType && value.displayValue!!.contains("<div")
                if (isFormulaHtmlType || (ZCFieldType.RICH_TEXT == fieldType && ZCViewUtil.isWebViewForRichTextField(value.displayValue))) {
                    if (subformHolder.webView == null) {
                        subformHolder.webView = createWebViewForSubForm()
                        subformHolder.rootView.addView(subformHolder.webView, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }
                    var html = value.displayValue ?: ""
                    // A full document keeps its outer HTML. A fragment keeps only the parsed
                    // body's inner HTML, which has no body tag, so it is wrapped in a body with
                    // zero margin and padding.
                    html = if (html.contains("<body")) {
                        removeScriptContent(html).outerHtml()
                    } else {
                        removeScriptContent(html).body().html()
                    }
                    if(!html.contains("<body")) {
                        html = "<body style=\"margin:0px;padding:0px\">$html</body>"
                    }
                    subformHolder.webView!!.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                    subformHolder.showWebview()
                } else {
                    //label display
                    if (!TextUtils.isEmpty(value.displayValue)) {
                        // The template comes from the root view's field_names_tag; otherwise it is
                        // "${<field name>}", for example "${Total}". layoutBuilder resolves that
                        // template against the record.
                        val text = (subformHolder.rootView.getTag(R.id.field_names_tag) as? String) ?: "${"\${"}${value.field.fieldName}}"
                        if (subformHolder.textView == null) {
                            val textView = ZCCustomTextView(context, null)
                            subformHolder.textView = textView
                            textView.setTextStyle(ZCCustomTextStyle.NORMAL)
                            textView.setTextColor(ContextCompat.getColor(context,R.color.detail_view_table_layout_field_value_text_color))
                            textView.setTextIsSelectable(true)

                            textView.movementMethod = LinkMovementMethod.getInstance()
                            textView.setLinksClickable(true)
                            textView.isFocusable = true
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            subformHolder.rootView.addView(textView)
                        }
                        val valueToSet = layoutBuilder.getValueToSetFromRecordValue(text, record, subformHolder.textView!!)
                        subformHolder.textView!!.text = valueToSet
                        subformHolder.textView!!.setLinkTextColor(ZCViewUtil.getLinkColor(context))
                        subformHolder.showTextView()
                    } else {
                        // An empty label value hides the holder.
                        subformHolder.hideView()
                    }
                }
            }
        }
    }

    /**
     * Builds a full page that uses the app's normal font from assets. Bold and italic wrap the
     * whole body, while underline and strike-through wrap each entry. Each entry is turned into
     * image HTML by ZCViewUtil using imageHeight and DBViewId, then has its scripts removed.
     */
    private fun constructHtmlForSubFormWebView(report:ZCReport, record: ZCRecord, value: ZCRecordValue,DBViewId:String?): String {
        var html = ""
        val subformEntriesMap = value.subformEntriesKeyValueList
        html += "<html><head><style>@font-face {font-family: 'normal';src: url('file:///android_asset/" + TypefaceManager.getInstance().getAssetsPath(ZCCustomTextStyle.NORMAL) + "');}body {font-family: 'normal';word-break: break-all; word-break: break-word;}</style></head>"
        html += "<body style=\"margin:0px;padding:0px;font-family: normal\">"
        var startTag = ""
        var endTag = ""
        if (value.isBold) {
            startTag = "<b>"
            // Closing tags are prepended so they close in reverse order: bold plus italic gives
            // "<b><i>" … "</i></b>".
            endTag = "</b>" + endTag
        }
        if (value.isItalic) {
            startTag += "<i>"
            endTag = "</i>" + endTag
        }
        html += startTag
        var startTag1 = ""
        var endTag2 = ""
        if (value.isUnderLine) {
            startTag1 = "<u>"
            endTag2 = "</u>" + endTag2
        }
        if (value.isLineThrough) {
            startTag1 += "<s>"
            endTag2 = "</s>" + endTag2
        }
        var color = ContextCompat.getColor(context,R.color.detail_view_table_layout_field_value_text_color)
        if (value.isTextColorApplied) {
            color = value.textColor
        }
        // Linked subforms and lookups in online view use the link colour, which overrides any
        // applied text colour.
        if ((value.field.isLinkedSubform || value.field.isLinkedLookup) && !report.isShowingOfflineView) {
            color = ZCViewUtil.getLinkColor(context)
        }
        var count = 1
        // The alpha byte is masked away, so 0xFF336699 becomes "#336699".
        val hex = String.format("#%06X", 0xFFFFFF and color)
        for ((_, imageName) in subformEntriesMap) {
            var value_ = ZCViewUtil.getFileUploadUrlForSubformImageValue(imageName, report, record, imageHeight, true,DBViewId)
            value_ = removeScriptContent(value_).body().html()
            // Inner anchors lose their href so taps reach the div's onclick. count is 1-based, so
            // the first entry calls Component.openSubformSummary(1).
            if ((value.field.isLinkedSubform || value.field.isLinkedLookup) && !report.isShowingOfflineView) {

                if(value_.contains("href")) {
                    val doc = Jsoup.parse(value_)
                    for (element in doc.select("a")) {
                        element.removeAttr("href")
                    }
                    value_ = doc.outerHtml()
                }
                value_ = "<div href=\"#\" style=\"color:$hex\" onclick=\"Component.openSubformSummary($count)\"><u>$startTag1$value_$endTag2</u></div>"
            } else {
                value_ = "<div style=\"color:$hex\">$startTag1$value_$endTag2</div>"
            }
            // A line break goes between entries but not after the last one.
            if (count != subformEntriesMap.size)
                value_ = value_ + "<br />"
            html += value_
            count++
        }
        html += endTag
        html += "</body></html>"
        return html
    }

    /**
     * Parses the HTML, deletes script, iframe, frame, object and embed elements, and drops every
     * attribute whose name starts with "on" or whose trimmed, lower-cased value starts with
     * "javascript:" or "vbscript:". Attribute keys are copied into a list first, so removing them
     * does not disturb the loop.
     */
    private fun removeScriptContent(html: String): org.jsoup.nodes.Document {
        val doc = Jsoup.parse(html)
        doc.select("script, iframe, frame, object, embed").remove()
        for (element in doc.allElements) {
            for (key in element.attributes().asList().map { it.key }) {
                val attrValue = element.attr(key).trim().lowercase()
                if (key.lowercase().startsWith("on") || attrValue.startsWith("javascript:") || attrValue.startsWith("vbscript:")) {
                    element.removeAttr(key)
                }
            }
        }
        return doc
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun createWebViewForSubForm(): WebView {
        var webView: WebView = WebView(this.context)
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultFontSize = 15
        webView.setScrollBarSize(1)
        try {
            if (ZOHOCreator.oAuthImplementationEnabled || (ZOHOCreator.getPortalID() != 0L && ZOHOCreator.getZohoUser(true) != null)) {
                webView.webViewClient = ZCBaseUtilKt.getCustomWebViewClientToInterceptRequest(baseReport.zcApp,true)
            }
        }catch (e: ZCException) {
        }
        return webView
    }

    /**
     * One child per AR model: children are reused by index, and new ones get a 10dp top margin
     * except the first. Extra children are hidden, and the container is hidden when there are no
     * models.
     */
    fun setRecordValuesForARField(viewContainer: View, datablock: ZCDatablock?, record: ZCRecord?, value: ZCRecordValue?) {
        if (record == null || value == null || viewContainer !is ViewGroup) {
            viewContainer.visibility = View.GONE
            return
        }

        val models = value.arModels
        if (models != null && models.isNotEmpty()) {
            models.forEachIndexed { index, model ->
                var layout = viewContainer.getChildAt(index)
                if (layout == null) {
                    layout = createARFieldLayout(context, viewContainer)
                    val lp = if (viewContainer is LinearLayout) {
                        LinearLayout.LayoutParams(-1, -2)
                    } else {
                        ViewGroup.MarginLayoutParams(-1, -2)
                    }
                    if (index > 0) {
                        lp.topMargin = ZCBaseUtil.dp2px(10, context)
                    }
                    layout.layoutParams = lp
                    viewContainer.addView(layout)
                }
                if (layout.getTag(R.id.holder_id) is ARFieldViewHolder) {
                    setRecordValueToARFieldViews(layout.getTag(R.id.holder_id) as ARFieldViewHolder, datablock, record, value, model)
                }
                layout.visibility = View.VISIBLE
            }
            for (index in models.size until viewContainer.childCount) {
                viewContainer.getChildAt(index)?.visibility = View.GONE
            }
            viewContainer.visibility = View.VISIBLE
        } else {
            viewContainer.visibility = View.GONE
        }
    }

    /**
     * The view is inflated without attaching it, so the caller can set its own layout params
     * before adding it.
     */
    fun createARFieldLayout(context: Context, container: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.detailview_ar_field_value_layout, container, false)
        val holder = ARFieldViewHolder(view)
        view.setTag(R.id.holder_id, holder)
        return view
    }

    /**
     * Fills name, annotation icon, background, thumbnail and click action for one model.
     */
    private fun setRecordValueToARFieldViews(holder: ARFieldViewHolder, datablock: ZCDatablock?, record: ZCRecord, value: ZCRecordValue, model: ARModel) {
        holder.nameTextView.text = model.name
        when (model.hasAnnotations()) {
            true -> holder.annotatedIconView.visibility = View.VISIBLE
            false -> holder.annotatedIconView.visibility = View.GONE
        }
        // The check keeps a reused view from wrapping its selector again on every bind.
        if (holder.containerView.background !is RippleDrawable) {
            holder.containerView.background = ZCBaseUtilKt.getRoundedSelector(
                ContextCompat.getColor(context, R.color.detail_view_ar_field_value_layout_ripplecolor),
                context.resources.getDimension(R.dimen.detailview_ar_field_layout_corner_radius).toInt(), holder.containerView.background)
        }
        if (!holder.thumbnailImageView.clipToOutline) {
            holder.thumbnailImageView.clipToOutline = true
        }

        // Thumbnail loading follows layoutBuilder.runAsyncTaskSerially, so it uses the same
        // setting as the rest of the layout builder.
        ZCReportUIUtil.loadARModelThumbnailImage(context, this.baseReport, record.recordId, value.field, model, holder.thumbnailImageView, layoutBuilder.runAsyncTaskSerially)
        // Tapping sends an OPEN_AR_FIELD_VIEWER action for this record, field and model.
        holder.containerView.setOnClickListener { _ ->
            val arTask = OpenARFieldViewer(baseReport, record.recordId, value.field, model)
            actionHandler.executeAction(ReportUIAction.OPEN_AR_FIELD_VIEWER, arTask)
        }
    }
}
