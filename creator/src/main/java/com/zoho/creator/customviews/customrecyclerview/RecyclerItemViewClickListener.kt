package com.zoho.creator.customviews.customrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Told of a tap on a row (and a sub-item of it). */
interface RecyclerItemViewClickListener {
    fun onItemClick(view: View, position: Int, subPosition: Int, holder: RecyclerView.ViewHolder)
}
