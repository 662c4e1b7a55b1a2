package com.zoho.creator.ui.report.base.interfaces

import com.zoho.creator.framework.model.components.report.ZCCustomFilter

/** A custom filter picked from the report's title drop-down (null: all records). */
fun interface OnCustomFilterListener {
    fun onCustomFilterSelected(zcCustomFilter: ZCCustomFilter?)
}
