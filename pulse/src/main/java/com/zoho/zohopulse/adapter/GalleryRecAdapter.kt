/*
 * Shows attachments as one-line text rows and downloads one on tap. setImageUploadModelArray
 * replaces the whole list and redraws every row. onBindViewHolder fills each row and wires its
 * click to download, which hands the file's id, link, name and extra headers to
 * DownloadManagerFile.
 */
package com.zoho.zohopulse.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.apiUtils.DownloadManagerFile
import com.zoho.zohopulse.main.model.AttachmentsModel

/** Attachments (a broadcast's recordings) by name and size; tapping one downloads it with its headers. */
class GalleryRecAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var attachments: List<AttachmentsModel> = emptyList()
        private set

    fun setImageUploadModelArray(list: ArrayList<AttachmentsModel>?) {
        // A null list becomes empty, so getItemCount returns 0 and nothing is bound.
        attachments = list.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = attachments.size

    /**
     * Rows use the platform's one-line layout, whose root is a TextView; onBindViewHolder relies
     * on that when it casts itemView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val file = attachments[position]
        (holder.itemView as TextView).text = "${file.name} · ${file.size}"
        holder.itemView.setOnClickListener { download(file) }
    }

    fun download(file: AttachmentsModel) {
        // Null fields become empty strings. An empty name makes DownloadManagerFile save the file
        // under its id instead.
        DownloadManagerFile().downloadFile(file.fileId.orEmpty(), file.downloadUrl.orEmpty(), activity, file.name.orEmpty(), file.clientMap.orEmpty())
    }
}
