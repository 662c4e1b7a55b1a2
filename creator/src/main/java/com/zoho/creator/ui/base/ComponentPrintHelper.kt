package com.zoho.creator.ui.base

import android.app.ProgressDialog
import android.print.PrintAttributes
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import kotlinx.coroutines.runBlocking

/**
 * Prints or exports one kind of component (a report or a page): it first loads the component with
 * what the print needs, then prints or exports it.
 */
abstract class ComponentPrintHelper(val activity: ZCBaseActivity, val fragment: Fragment?) {

    abstract suspend fun loadComponentForPrintPDFAction(component: ZCComponent?)

    abstract fun doPrintPDFAction(zcComponent: ZCComponent, actionParams: PrintPDFActionParams, dialog: ProgressDialog?)

    /** For callers on a worker thread. */
    @Throws(ZCException::class, CloneNotSupportedException::class)
    fun loadComponentForPrintPDFActionSync(component: ZCComponent?) {
        runBlocking { loadComponentForPrintPDFAction(component) }
    }

    /** The paper of a print: "A3", "A4" (the default), "A5", "Letter" or "Legal", in "landscape" or portrait. */
    fun getMediaSize(pdfSize: String?, orientation: String?): PrintAttributes.MediaSize {
        val size = when (pdfSize?.lowercase()) {
            "a3" -> PrintAttributes.MediaSize.ISO_A3
            "a5" -> PrintAttributes.MediaSize.ISO_A5
            "letter" -> PrintAttributes.MediaSize.NA_LETTER
            "legal" -> PrintAttributes.MediaSize.NA_LEGAL
            else -> PrintAttributes.MediaSize.ISO_A4
        }
        return if ("landscape".equals(orientation, ignoreCase = true)) size.asLandscape() else size.asPortrait()
    }
}
