package com.zoho.creator.ui.base

import com.zoho.creator.framework.model.components.ZCOpenUrl

/** What an export URL asks for: the action (print, pdf, xls, csv), file name and paper. */
class PrintPDFActionParams(
    private val action: String?,
    private val filename: String?,
    private val orientation: String?,
    private val pdfSize: String?,
    private val reloadFormAfterPrint: Boolean,
    private val windowType: ZCOpenUrl.WindowType?
) {
    fun getAction(): String? = action

    fun getFilename(): String? = filename

    fun getOrientation(): String? = orientation

    fun getPdfSize(): String? = pdfSize

    fun isReloadFormAfterPrint(): Boolean = reloadFormAfterPrint

    fun getWindowType(): ZCOpenUrl.WindowType? = windowType
}
