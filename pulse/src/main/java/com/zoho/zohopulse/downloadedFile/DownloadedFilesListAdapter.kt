/*
 * Filters a list of files by name and feeds the rows. updateData sets the full list and resets the
 * shown one. The filter builds a narrowed copy of allFiles on Android's filter worker thread, and
 * publishResults swaps it into shownFiles on the main thread. Each bind reads shownFiles, and
 * every published result tells the view model whether anything matched.
 */
package com.zoho.zohopulse.downloadedFile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import java.io.File

/** Rows of file name and size; the filter keeps the files whose name holds the search text. */
class DownloadedFilesListAdapter(private val viewModel: DownloadedFilesViewModel) :
    RecyclerView.Adapter<DownloadedFilesListAdapter.FileViewHolder>(), Filterable {
    /**
     * Every file last passed to updateData; a search always starts from this list, never from the
     * shown one.
     */
    private var allFiles: List<File> = emptyList()
    var shownFiles: List<File> = emptyList()
        private set

    fun updateData(list: List<*>) {
        // Entries that are not File objects, nulls included, are dropped; any active search is
        // discarded because the shown list is reset.
        allFiles = list.filterIsInstance<File>()
        shownFiles = allFiles
        notifyDataSetChanged()
    }

    override fun getItemCount() = shownFiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.downloaded_file_item, parent, false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = shownFiles[position]
        holder.name.text = file.name
        holder.size.text = CommonUtils.getFileSizeInUnit(file.length())
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Null, empty or blank text gives "" and restores every file; otherwise " Rep "
            // becomes "Rep", which matches both report.pdf and REPLY.txt.
            val text = constraint?.toString()?.trim().orEmpty()
            val matches = if (text.isEmpty()) allFiles else allFiles.filter { it.name.contains(text, ignoreCase = true) }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            shownFiles = results.values as List<File>
            notifyDataSetChanged()
            // Also true when there are no files at all and the search is empty.
            viewModel.searchNoFilesFound.value = shownFiles.isEmpty()
        }
    }

    class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.file_name)
        val size: TextView = view.findViewById(R.id.file_size)
    }
}
