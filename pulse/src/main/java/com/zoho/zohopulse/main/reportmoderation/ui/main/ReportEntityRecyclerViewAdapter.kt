/*
 * Shows paged reported entities in a RecyclerView and routes taps on each row to profile screens
 * or to a moderation bottom sheet. Each view holder binds its model through data binding and tags
 * the root and both avatar views with itself. Click listeners read the holder back from the tag
 * and look the item up again at its current adapter position, not at the model captured when it
 * was bound. Accept and delete actions chosen in the bottom sheet are forwarded to the callback
 * passed to the constructor. Item identity and change detection come from the companion
 * DIFF_CHECKER.
 */
package com.zoho.zohopulse.main.reportmoderation.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.databinding.ReportEntityItemLayoutBinding
import com.zoho.zohopulse.main.profile.ProfileDetailActivity
import com.zoho.zohopulse.main.reportAction.OnReportActionClickCallBack
import com.zoho.zohopulse.main.reportAction.ReportedEntityDetailBottomSheetDialog
import com.zoho.zohopulse.main.reportmoderation.model.ReportEntityModel
import com.zoho.zohopulse.viewutils.ConnectContentBuilder

import org.json.JSONObject

class ReportEntityRecyclerViewAdapter(private var clickCallBack: OnReportActionClickCallBack) :
    PagingDataAdapter<ReportEntityModel, ReportEntityRecyclerViewAdapter.ReportEntityViewHolder>(
        DIFF_CHECKER
    ) {

    override fun onBindViewHolder(holder: ReportEntityViewHolder, position: Int) {
        // getItem can return null for a slot that is not loaded yet, and bind accepts a nullable
        // model for that case.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportEntityViewHolder {
        val binding = DataBindingUtil.inflate<ReportEntityItemLayoutBinding>(
            LayoutInflater.from(parent.context),
            R.layout.report_entity_item_layout,
            parent,
            false
        )
        return ReportEntityViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    /**
     * Inner class, so its listeners can call the adapter's getItem, itemCount and
     * openReportEntityBottomFragment.
     */
    inner class ReportEntityViewHolder(private val reportEntityItemLayoutBinding: ReportEntityItemLayoutBinding) :
        RecyclerView.ViewHolder(reportEntityItemLayoutBinding.root) {

        fun bind(model: ReportEntityModel?) {
            // Inside let, content is already non-null, so only a blank string is replaced. The
            // bound model itself is modified, not a copy.
            model?.content?.let { content ->
                if (content.isNullOrBlank()) {
                    model.content = ""
                }
            }
            reportEntityItemLayoutBinding.item = model
            // Each view carries its own holder so the shared listener code can find the row's
            // current position when clicked.
            reportEntityItemLayoutBinding.root.tag = this
            reportEntityItemLayoutBinding.reportedUserImg.setTag(
                R.id.tag1,
                this@ReportEntityViewHolder
            )
            reportEntityItemLayoutBinding.userImg.setTag(
                R.id.tag1, this@ReportEntityViewHolder
            )
            // Reason items are serialized with Gson into a JSONObject for the span builder. A
            // model with no items passes an empty JSONObject, so the message is still rendered.
            reportEntityItemLayoutBinding.reportDetail.text =
                ConnectContentBuilder().setSpannableReasonText(
                    reportEntityItemLayoutBinding.root.context,
                    model?.reason?.msg,
                    model?.reason?.items?.let { JSONObject(Gson().toJson(it)) } ?: JSONObject(),
                    false,
                    false,
                    null,
                    null,
                    -1,
                    false
                )
            reportEntityItemLayoutBinding.reportedUserImg.setOnClickListener {
                if (it?.getTag(R.id.tag1) is ReportEntityViewHolder) {
                    val holder = it.getTag(R.id.tag1) as ReportEntityViewHolder

                    // bindingAdapterPosition is -1 when the row is no longer bound to the adapter.
                    // The range check turns that into null, so the tap does nothing. A null item
                    // at a valid position is skipped the same way.
                    holder.bindingAdapterPosition.takeIf { p -> p in 0 until itemCount }
                        ?.let { p -> getItem(p) }?.let { _ ->
                        if (itemCount > 0 && itemCount > holder.bindingAdapterPosition) {

                            // Opens the profile of the reported user. It uses that user's id, or
                            // zuid when id is null.
                            redirectToUserProfile(
                                it.context,
                                getItem(holder.bindingAdapterPosition)?.userReportedDetails?.id
                                    ?: getItem(holder.bindingAdapterPosition)?.userReportedDetails?.zuid
                            )
                        }
                    }
                }

            }
            reportEntityItemLayoutBinding.userImg.setOnClickListener {
                if (it?.getTag(R.id.tag1) is ReportEntityViewHolder) {
                    val holder = it.getTag(R.id.tag1) as ReportEntityViewHolder
                    holder.bindingAdapterPosition.takeIf { p -> p in 0 until itemCount }
                        ?.let { p -> getItem(p) }?.let { _ ->
                        if (itemCount > 0 && itemCount > holder.bindingAdapterPosition) {
                            // Same lookup as the reported-user avatar, but it uses userDetails,
                            // the other user shown on the row.
                            redirectToUserProfile(
                                it.context,
                                getItem(holder.bindingAdapterPosition)?.userDetails?.id
                                    ?: getItem(holder.bindingAdapterPosition)?.userDetails?.zuid
                            )
                        }
                    }
                }
            }
            reportEntityItemLayoutBinding.root.setOnClickListener {
                if (it?.tag is ReportEntityViewHolder) {
                    val holder = it.tag as ReportEntityViewHolder
                    holder.bindingAdapterPosition.takeIf { p -> p in 0 until itemCount }
                        ?.let { p -> getItem(p) }?.let { model ->
                        if (itemCount > 0 && itemCount > holder.bindingAdapterPosition) {
                            // REPORT_COMMENT rows open by comment id and REPORT_USER rows by the
                            // model's id. Every other type, including an unknown one, is treated
                            // as a post and opens by stream id.
                            var entityName: StringConstants.ReportEntityType
                            var entityId: String
                            if (model.type == "REPORT_COMMENT") {
                                entityName = StringConstants.ReportEntityType.COMMENT
                                entityId = model.comment_id.toString()
                            } else if (model.type == "REPORT_USER") {
                                entityName = StringConstants.ReportEntityType.USERS
                                entityId = model.id.toString()
                            } else {
                                entityName = StringConstants.ReportEntityType.POSTS
                                entityId = model.stream_Id.toString()
                            }
                            // The stream type is passed as text, whatever the entity kind.
                            var entityStreamType = model.streamType.toString()
                            openReportEntityBottomFragment(
                                entityId,
                                entityName.entityName,
                                entityStreamType,
                                it.context
                            )
                        }
                    }
                }
            }
        }

        private fun redirectToUserProfile(context: Context?, userId: String?) {
            // A null id, which means neither id nor zuid was set, ignores the tap instead of
            // opening an empty profile.
            if (userId != null) {
                val profileIntent = Intent(context, ProfileDetailActivity::class.java)
                profileIntent.putExtra("user_id", userId)
                profileIntent.putExtra("activity_type", "userProfile")
                context?.startActivity(profileIntent)
            }
        }
    }

    fun openReportEntityBottomFragment(
        id: String,
        type: String,
        streamType: String,
        context: Context
    ) {
        try {
            // Wraps the adapter's callback so the dialog reports accept and delete actions
            // straight back to whoever built the adapter.
            val bottomSheetDialog =
                ReportedEntityDetailBottomSheetDialog.newInstance(object :
                    OnReportActionClickCallBack {
                    override fun onAcceptClicked(id: String) {
                        clickCallBack.onAcceptClicked(id)
                    }

                    override fun onDeleteClicked(id: String) {
                        clickCallBack.onDeleteClicked(id)
                    }
                })
            val bundle = Bundle()
            bundle.putString("itemId", id)
            bundle.putString("streamType", streamType)
            bundle.putString("type", type)
            bottomSheetDialog.arguments = bundle
            // The cast requires the row's context to be an AppCompatActivity. Otherwise the
            // ClassCastException is caught below, and the tap only logs a stack trace.
            bottomSheetDialog.show(
                (context as AppCompatActivity).supportFragmentManager,
                "report_entity_dialog_fragment"
            )
        } catch (e: Exception) {
            PrintStackTrack.printStackTrack(e)
        }
    }

    companion object {
        private val DIFF_CHECKER = object : DiffUtil.ItemCallback<ReportEntityModel>() {
            override fun areItemsTheSame(
                oldItem: ReportEntityModel,
                newItem: ReportEntityModel
            ): Boolean {
                // Rows count as the same entity when their ids match, so a changed id is treated
                // as a removal plus an insertion.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: ReportEntityModel,
                newItem: ReportEntityModel
            ): Boolean {
                // Only these eight fields decide whether a row is rebound. A change limited to
                // other fields, such as reason or user details, does not refresh the row.
                return oldItem.type == newItem.type &&
                        oldItem.content == newItem.content &&
                        oldItem.formattedTime == newItem.formattedTime &&
                        oldItem.msg == newItem.msg &&
                        oldItem.notifier == newItem.notifier &&
                        oldItem.stream_Id == newItem.stream_Id &&
                        oldItem.streamType == newItem.streamType &&
                        oldItem.partitionType == newItem.partitionType
            }
        }
    }
}
