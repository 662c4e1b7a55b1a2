/*
 * Flattens the AR sets into one list of rows, each set followed by its models, so every position
 * maps straight to a header or a model. The view type is chosen from the row's class and picks
 * which layout is inflated. Binding then fills in either the set's name or the model's name and
 * thumbnail. Only model rows take taps, which reach the listener with the holder's current
 * position; getModel turns that position back into a model.
 */
package com.zoho.creator.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.customviews.customrecyclerview.RecyclerItemViewClickListener
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.ar.ARSet
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.utils.ZOHOCreatorFormUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The AR sets of a field as a grid: each set's name as a header row (view type 1), then its models
 * (view type 2) with thumbnail and name.
 */
class ARModelsRecyclerViewAdapter(private val context: Context, private val field: ZCField, arSets: List<ARSet>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sets and models together in display order; for example set A with two models and set B with
     * one give A, a1, a2, B, b1, five rows.
     */
    private val rows = ArrayList<Any>()
    private var itemClickListener: RecyclerItemViewClickListener? = null

    init {
        buildRows(arSets)
    }

    /**
     * Clears first, so a new list replaces the rows rather than adding to them.
     */
    private fun buildRows(arSets: List<ARSet>) {
        rows.clear()
        for (set in arSets) {
            rows.add(set)
            rows.addAll(set.models)
        }
    }

    /** Shows these sets (the field's, or a search's) and redraws the list; the sheet's load (notify false) relies on this redraw too. */
    fun setARSets(arSets: List<ARSet>, notify: Boolean) {
        buildRows(ArrayList(arSets))
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: RecyclerItemViewClickListener) {
        itemClickListener = listener
    }

    /**
     * Null for header rows and for positions out of range, so a tap handler can skip anything that
     * isn't a model.
     */
    fun getModel(position: Int): ARModel? = rows.getOrNull(position) as? ARModel

    /**
     * Any row that isn't a set counts as a model, and onBindViewHolder casts it as one.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is ARSet) 1 else 2

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 1) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.ar_set_header_layout, parent, false)) {}
        } else {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.ar_model_item_layout, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is ARSet) {
            holder.itemView.findViewById<ZCCustomTextView>(R.id.ar_set_name).text = row.name
            return
        }
        val model = row as ARModel
        holder.itemView.findViewById<ZCCustomTextView>(R.id.modelNameTextView).text = model.name
        val thumbnail = holder.itemView.findViewById<ImageView>(R.id.ar_model_thumbnail_imageview)
        // The thumbnail url is built from the field and the model's thumbnail file key. With no
        // url, the holder's earlier load is cleared and the placeholder is set, so a recycled view
        // never shows another model's image.
        val glideUrl = ZCBaseUtilKt.getGlideUrl(ZOHOCreatorFormUtil.arAssetFileDownloadURL(field, model.thumbnailFileKey))
        if (glideUrl != null) {
            ZCBaseUtilKt.getGlideRequestManager(context).load(glideUrl).error(R.drawable.ic_imageplaceholder).into(thumbnail)
        } else {
            ZCBaseUtilKt.getGlideRequestManager(context).clear(thumbnail)
            thumbnail.setImageResource(R.drawable.ic_imageplaceholder)
        }
        // The position is read at tap time, not the bound one, so it stays right after rows
        // change; header rows returned early and get no listener.
        holder.itemView.setOnClickListener { view ->
            itemClickListener?.onItemClick(view, holder.adapterPosition, -1, holder)
        }
    }
}
