package com.zoho.creator.ui.report

import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's print service as the tests see it: it keeps the documents handed to it. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        printed.add(printJobName to documentAdapter)
        return null
    }

    companion object {
        val printed = mutableListOf<Pair<String, PrintDocumentAdapter>>()
    }
}
