/*
 * Shows paged reported users in a RecyclerView, binding each row's ReportedUsers item and the
 * given view model into reported_user_item_layout through data binding. PagingDataAdapter uses
 * DIFF_CHECKER to work out which rows changed when new paged data arrives.
 */
package com.zoho.zohopulse.main.reportAction.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.zoho.zohopulse.client.BR
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.databinding.ReportedUserItemLayoutBinding
import com.zoho.zohopulse.main.reportAction.model.ReportedUsers

open class ReportedUserRecyclerViewAdapter(private val viewModel: ViewModel) :
    PagingDataAdapter<ReportedUsers,ReportedUserRecyclerViewAdapter.ReportEntityViewHolder>(
        DIFF_CHECKER
    ){
    override fun onBindViewHolder(holder: ReportEntityViewHolder, position: Int) {
        // getItem can return null for a position whose item is not loaded yet, and that null is
        // passed into the binding unchanged.
        val element : ReportedUsers? = getItem(holder.bindingAdapterPosition);
        holder.bind(element,viewModel,holder.bindingAdapterPosition);
    }

    inner class ReportEntityViewHolder(private val reportEntityItemLayoutBinding : ReportedUserItemLayoutBinding ):RecyclerView.ViewHolder(reportEntityItemLayoutBinding.root){
        fun bind(reportedUserModel : ReportedUsers?, viewModel : ViewModel, position : Int){
            // Binding variable ids of the reported user and the view model in the item layout
            reportEntityItemLayoutBinding.setVariable(BR.reportedUserModel, reportedUserModel);
            reportEntityItemLayoutBinding.setVariable(BR.viewModel, viewModel);
            // Applies the bindings immediately, so a recycled row does not show the previous
            // user's values until the next frame.
            reportEntityItemLayoutBinding.executePendingBindings();
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportEntityViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val objDataBindingUtil = DataBindingUtil.inflate<ReportedUserItemLayoutBinding>(
            LayoutInflater.from(parent.context), R.layout.reported_user_item_layout,
            parent, false
        )
        return ReportEntityViewHolder(objDataBindingUtil)
    }

    companion object {

        /**
         * Rows with the same id are treated as the same user. Their contents count as equal only
         * when the data class equals holds on all six constructor fields, private ones included,
         * so a change in zuid or reportedTime also redraws the row.
         */
        private val DIFF_CHECKER : DiffUtil.ItemCallback<ReportedUsers> = object : DiffUtil.ItemCallback<ReportedUsers>(){
            override fun areItemsTheSame(
                oldItem: ReportedUsers,
                newItem: ReportedUsers
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: ReportedUsers,
                newItem: ReportedUsers
            ): Boolean {
                return  oldItem == newItem
            }

        }
    }
}
