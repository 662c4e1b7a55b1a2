/*
 * Tests the downloaded files screen with files present and with an empty log folder. The first
 * test writes two files straight into the download folder, reaches the screen the way a user does,
 * through the home drawer's entry, and builds the screen from the intent that started. The
 * adapter's filter then narrows the list; Android filtering finishes off the main thread, so every
 * check after a filter call waits with waitUntil.
 */
package com.zoho.zohopulse.downloadedFile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.BaseActivity
import com.zoho.zohopulse.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Downloads (from the home's drawer) lists the downloaded files; a search keeps the matches. */
@RunWith(RobolectricTestRunner::class)
class DownloadedFileListActivityTest {
    @Test
    fun listsDownloadsAndSearchesThem() {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // mkdirs makes sure the folder exists before the two files are written into it.
        val folder = DownloadManagerFile.downloadFolder(home).apply { mkdirs() }
        File(folder, "report.pdf").writeText("pdf")
        File(folder, "notes.txt").writeText("txt")
        home.drawerFragment.entries.first { it.label == home.getString(R.string.downloads) }.open()
        // Built from the intent the drawer entry started, so its extras match a real launch.
        val screen = Robolectric.buildActivity(DownloadedFileListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { screen.binding.pointRecyclerView.adapter?.itemCount == 2 }

        val adapter = screen.binding.pointRecyclerView.adapter as DownloadedFilesListAdapter
        adapter.filter.filter("report")
        waitUntil { adapter.itemCount == 1 }
        assertEquals("report.pdf", adapter.shownFiles.single().name)
        // A query matching no file swaps the list for the no-result message and hides the list.
        adapter.filter.filter("zzz")
        waitUntil { screen.binding.warningMsgTxt.text == screen.getString(R.string.search_no_result) }
        assertEquals(View.GONE, screen.binding.pointRecyclerView.visibility)
    }

    @Test
    fun emptyLogFolderSaysSo() {
        // The "type" extra of "logs" points the screen at the log folder, which holds no files
        // here.
        val screen = Robolectric.buildActivity(DownloadedFileListActivity::class.java,
            android.content.Intent().putExtra("type", "logs")).setup().get()
        waitUntil { screen.binding.warningMsgTxt.text == screen.getString(R.string.no_log_files) }
        assertEquals(View.GONE, (screen.binding.pointRecyclerView as RecyclerView).visibility)
    }
}
