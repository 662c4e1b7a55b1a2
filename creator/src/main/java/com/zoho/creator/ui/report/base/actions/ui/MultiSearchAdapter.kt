/*
 * Lists a report's search columns in a RecyclerView and passes a composite column's search choice
 * to ApplySearchCriteriaFragment. The adapter sorts the list it is given in place, so that columns
 * with a condition on themselves or on a sub column come first, and then keeps that same list
 * object. Each row is built in code from a name, a line of condition text and a check box. Row
 * taps and check box taps go to listeners that the host registers. The check box listener also
 * gets the row's current adapter position, which the host can pass to getItem.
 */
package com.zoho.creator.ui.report.base.actions.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.ZCViewUtil

/**
 * The columns of a search: those with a condition come first, each showing its operator and value
 * and a checked box that clears it; the others follow under their names.
 */
class MultiSearchAdapter(private val context: Context, columns: MutableList<ZCColumn>, private val themeColor: Int,
                         private val isSubFieldSearch: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called when a visible check box is tapped. child is the whole row, and position is the
     * holder's binding adapter position at tap time, which is RecyclerView.NO_POSITION for a row
     * being removed.
     */
    interface OnCheckBoxClickListener {
        fun onCheckboxClick(child: View?, checkBox: CheckBox?, position: Int)
    }

    /**
     * Holds the row's two text views and its check box, so binding needs no view lookups.
     */
    private class ColumnViewHolder(itemView: LinearLayout, val name: ZCCustomTextView, val condition: ZCCustomTextView,
                                   val checkBox: CheckBox) : RecyclerView.ViewHolder(itemView)

    /**
     * This is the same object as the list last passed to setZcColumns, so later changes to that
     * list show here after a notify.
     */
    private var columns: MutableList<ZCColumn> = columns
    /**
     * Both listeners are optional; taps made before a listener is registered are dropped.
     */
    private var onItemClickListener: ((View) -> Unit)? = null
    private var onCheckBoxClickListener: OnCheckBoxClickListener? = null

    /**
     * Sorts at construction, so the first layout already shows conditioned columns first.
     */
    init {
        setZcColumns(columns)
    }

    /** Shows [columns], moving (in place) those with conditions to the front in their order. */
    fun setZcColumns(columns: MutableList<ZCColumn>) {
        // sortedBy is stable, so each group keeps its order: with a star marking a condition, [A,
        // B*, C, D*] becomes [B*, D*, A, C]. The copy is taken before clear, because clearing
        // first would empty the source.
        val sorted = columns.sortedBy { if (hasCondition(it)) 0 else 1 }
        columns.clear()
        columns.addAll(sorted)
        this.columns = columns
    }

    /**
     * A column counts as conditioned if it has its own condition or if ZCViewUtil finds one on its
     * sub fields. This test drives both the sort order and the check box.
     */
    private fun hasCondition(column: ZCColumn) = column.condition != null || ZCViewUtil.isSubFieldsHasCondition(column)

    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnCheckBoxClickListener(listener: OnCheckBoxClickListener) {
        onCheckBoxClickListener = listener
    }

    /**
     * Returns null for a position out of range, for example -1 from a stale tap.
     */
    fun getItem(position: Int): ZCColumn? = columns.getOrNull(position)

    /**
     * Returns -1 when the column, or null, is not in the list; matching uses ZCColumn's equals.
     */
    fun getAdapterPositionForZCColumn(column: ZCColumn?): Int = columns.indexOf(column)

    override fun getItemCount(): Int = columns.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val padding = ZCBaseUtil.dp2px(14, context)
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        val name = ZCCustomTextView(context)
        val condition = ZCCustomTextView(context)
        condition.setTextColor(themeColor)
        texts.addView(name)
        texts.addView(condition)
        // Zero width with weight 1 lets the texts take all the space the check box leaves, which
        // keeps the box at the row's end.
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val checkBox = CheckBox(context)
        row.addView(checkBox)
        val holder = ColumnViewHolder(row, name, condition, checkBox)
        // The listener is set once per holder and read at tap time, so a listener registered later
        // still gets the taps.
        row.setOnClickListener { view -> onItemClickListener?.invoke(view) }
        checkBox.setOnClickListener {
            // The tap has already toggled the box, so this sets it back; together with
            // onBindViewHolder, the box is always shown checked.
            checkBox.isChecked = true
            // bindingAdapterPosition is read at tap time, so it follows any rows that moved since
            // binding.
            onCheckBoxClickListener?.onCheckboxClick(row, checkBox, holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ColumnViewHolder
        val column = columns[position]
        holder.name.text = column.displayName
        // Takes the column's own condition first, then each sub column's, and labels every
        // operator by the parent column's type. For example, operator labels A and B with values 5
        // and x give "A 5, B x". A null value leaves only the label and a space.
        val conditions = (listOfNotNull(column.condition) + column.subColumns.mapNotNull { it.condition }).map {
            ZCViewUtil.getSearchOperatorString(context, it.operator, column.type) + " " + (it.value ?: "")
        }
        holder.condition.text = conditions.joinToString(", ")
        // GONE rather than INVISIBLE, so a column without conditions takes only its name's height.
        holder.condition.visibility = if (conditions.isEmpty()) View.GONE else View.VISIBLE
        // The box shows only for conditioned columns, and never in a sub field search.
        holder.checkBox.visibility = if (hasCondition(column) && !isSubFieldSearch) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = true
    }
}

/** The choice between searching a composite column as a whole or by its parts. */
class CompositeFieldSearchOptionListener(private val fragment: ApplySearchCriteriaFragment) {
    /**
     * Each choice hands the column straight to the fragment; no state is kept here.
     */
    fun onSearchWholeField(column: ZCColumn) {
        fragment.doRegularSearch(column)
    }

    fun onSearchSubFields(column: ZCColumn) {
        fragment.doSubfieldsSearch(column)
    }
}
