package com.zoho.zohopulse.customFieldsTask

import java.util.Date

interface DateDialogCallBack {
    fun onClearDialog()
    fun onFinishDialog(date: Date)
}

interface TimeDialogCallBack {
    /** The picked time as "HH:mm", or "error" when none was picked. */
    fun onFinishDialog(time: String)
}
