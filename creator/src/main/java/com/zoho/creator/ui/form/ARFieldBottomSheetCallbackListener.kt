package com.zoho.creator.ui.form

import com.zoho.creator.framework.model.components.report.ZCRecordValue

/** Told when an AR field's model sheet closes, and whether a model was chosen in it. */
interface ARFieldBottomSheetCallbackListener {
    fun arBottomSheetCallBack(recordValue: ZCRecordValue?, isValueSelected: Boolean)
}
