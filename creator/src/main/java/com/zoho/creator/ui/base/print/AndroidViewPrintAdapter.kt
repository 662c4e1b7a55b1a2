/*
 * Paginates one view into a PDF. The framework calls onLayout before onWrite, so onLayout first
 * sets the page size in points from the chosen media; without media, the initial 595 by 842 stays.
 * onWrite then asks the callback for the view and slices it into page-height strips, and onFinish
 * notifies the callback.
 */
package com.zoho.creator.ui.base.print

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.view.View
import java.io.FileOutputStream

/** Gives the views to print, and hears when printing ends. */
interface PrintAdapterCallback {
    fun getViewToPrint(): View?

    fun onPrintFinished()
}

/**
 * Prints a view: it is drawn into as many PDF pages as its height needs, scaled to the page width,
 * with the page number at the foot of each page when asked.
 */
class AndroidViewPrintAdapter(private val context: Context, private val callback: PrintAdapterCallback, private val contentName: String?) :
    PrintDocumentAdapter() {

    private var isPageNumberShown = false
    private var pageWidth = 595
    private var pageHeight = 842

    fun setPageNumberShown(isPageNumberShown: Boolean) {
        this.isPageNumberShown = isPageNumberShown
    }

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        newAttributes.mediaSize?.let {
            // Mils are thousandths of an inch and a PDF point is 1/72 inch, so 8500 mils gives
            // 8500*72/1000 = 612 points. Integer division truncates any fraction.
            pageWidth = it.widthMils * 72 / 1000
            pageHeight = it.heightMils * 72 / 1000
        }
        val info = PrintDocumentInfo.Builder((contentName ?: "print") + ".pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // Passing true marks the layout as changed, so the framework asks for a fresh write.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        val view = this.callback.getViewToPrint()
        val document = PdfDocument()
        try {
            // Maps the view's width to the page width: a 1190 px view on a 595-point page gives
            // 0.5. A missing or zero-width view keeps 1, avoiding a division by zero.
            val scale = if (view != null && view.width > 0) pageWidth.toFloat() / view.width else 1f
            val contentHeight = ((view?.height ?: 0) * scale).toInt()
            // Ceiling division: 2000 points of content on 842-point pages gives (2000+841)/842 = 3
            // pages. Empty content still yields one page.
            val pageCount = maxOf(1, (contentHeight + pageHeight - 1) / pageHeight)
            val paint = Paint().apply { textSize = 10f }
            for (index in 0 until pageCount) {
                val page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create())
                val canvas: Canvas = page.canvas
                canvas.save()
                // Translating before scaling moves by page units, so page index shows the strip
                // starting index page heights down the scaled view.
                canvas.translate(0f, -index * pageHeight.toFloat())
                canvas.scale(scale, scale)
                view?.draw(canvas)
                canvas.restore()
                if (isPageNumberShown) {
                    canvas.drawText("${index + 1}", pageWidth / 2f, pageHeight - 12f, paint)
                }
                document.finishPage(page)
            }
            FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
            // Reports all pages written; the requested ranges are not consulted.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Any exception while drawing or writing reports failure with its message; finally
            // closes the document on both paths.
            callback.onWriteFailed(e.message)
        } finally {
            document.close()
        }
    }

    override fun onFinish() {
        callback.onPrintFinished()
    }
}
