/*
 * Holds the name text and the radio button of one application row, looked up once per inflated
 * view.
 */
package com.zoho.creator.a

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AppListRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val appNameTextView: TextView = itemView.findViewById<TextView>(R.id.recText)
    val choiceButton: RadioButton = itemView.findViewById<RadioButton>(R.id.radioButton)
}
