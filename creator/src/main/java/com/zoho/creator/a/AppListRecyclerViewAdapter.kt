/*
 * Backs a single-choice list of applications whose selection is handed back through the shared
 * FeedbackViewModel. At construction it observes the view model's app list, then asks it to load,
 * and rebinds every row on each emission. A row is checked when its application equals the view
 * model's edit-access application. Tapping a row moves the check, stores that application in the
 * view model and pops the back stack.
 */
package com.zoho.creator.a

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.ZCApplication

class AppListRecyclerViewAdapter(private val activity: FragmentActivity, private val viewModel: FeedbackViewModel) : RecyclerView.Adapter<AppListRecyclerViewHolder>() {

    /**
     * The last button seen checked while binding or tapped, so the next tap can uncheck it.
     */
    private var previousCheckedButton: RadioButton? = null
    private var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    private var appList: List<ZCApplication> = ArrayList()

    init {
        viewModel.getAppList().observe(activity) { list ->
            if (list != null) {
                this.appList = list
            }
            notifyDataSetChanged()
        }
        // Loading starts only after the observer is registered, so its result reaches this
        // adapter.
        viewModel.loadAppList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListRecyclerViewHolder {
        val view = layoutInflater.inflate(R.layout.feedbackapp_single_select_layout, parent, false)
        val holder = AppListRecyclerViewHolder(view)
        holder.choiceButton.visibility = View.VISIBLE
        holder.appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)

        return holder
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: AppListRecyclerViewHolder, position: Int) {
        val application = appList[position]

        holder.choiceButton.isChecked = viewModel.getEditAccessApplication().value == application
        if (holder.choiceButton.isChecked) {
            previousCheckedButton = holder.choiceButton
        }
        holder.appNameTextView.text = application.getAppName()
        holder.itemView.setOnClickListener {
            holder.choiceButton.isChecked = true
            previousCheckedButton?.isChecked = false
            previousCheckedButton = holder.choiceButton

            // position is the one captured when this row was bound.
            viewModel.getEditAccessApplication().value = appList[position]

            activity.supportFragmentManager.popBackStack()
        }
    }
}
