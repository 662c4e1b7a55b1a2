package com.zoho.creator.ui.report.base.model.uiactions

import android.view.View
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ImageDownloadUtil
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.model.UIActionInfo

/** An image of a record to preview full screen. */
class OpenSummaryPreviewInfo(val fileDownloadDataHolder: ImageDownloadUtil.FileDownloadDataHolderForReport) : UIActionInfo()

/** An AR model field to open in the AR viewer. */
class OpenARFieldViewer(val report: ZCReport, val recordId: String, val field: ZCField, val arModel: ARModel) : UIActionInfo()

/** An image field value to download into its view. */
class LoadImageUIActionInfo(val imageUrl: String, val imageView: View, val recordId: String, val recordValue: ZCRecordValue,
                            val progressBarLayout: View?, val fieldLayout: View?,
                            val holderObject: ZCBaseUtil.MCImageDownloaderTaskHolder?, val position: Int) : UIActionInfo()
