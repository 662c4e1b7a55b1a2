/*
 * Shows a record's comment thread and passes the list's requests on to a view model. On first
 * creation it reads the report and record from a shared user-object store, hands them to the view
 * model, wires the layout and starts the first fetch. When the view model already holds data, as
 * after recreation, it redraws the cached comments instead. Every fetch, post, delete and user
 * search goes to the view model with async properties, and the results come back as observed
 * events that update the layout, the title and the record's comment count. While the view is up,
 * the record's conversation points at the view model's conversation, and onDestroy clears that
 * link.
 */
package com.zoho.creator.ui.report.base.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.conversation.ZCComment
import com.zoho.creator.framework.model.conversation.ZCCommentContent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ZCViewUtil

/**
 * Serves as the layout's data helper: the layout calls back into loadComments, postComment,
 * deleteComment and getUserSuggestions here.
 */
public class CommentsFragment : ZCFragment(), CommentsDataHelper {
	/**
	 * May stay null, in which case updateTitle does nothing.
	 */
	private var containerImpl:CommentsFragmentContainerHelper? = null
	private lateinit var commentsLayout : CommentsLayout
	private lateinit var viewModel : CommentsViewModel
	private lateinit var mActivity : AppCompatActivity
	private lateinit var fragmentView : View
	/**
	 * Stops this instance from checking the onboarding preference again once the hint has been
	 * shown.
	 */
	private var mentionOnBoardingMsgIsShown = false

	fun setContainerImpl(containerImpl:CommentsFragmentContainerHelper?){
		this.containerImpl = containerImpl
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Throws if the fragment is not attached; the cast then fails if the host is not an
		// AppCompatActivity.
		val activity = activity ?: throw NullPointerException("null cannot be cast to non-null type androidx.appcompat.app.AppCompatActivity")
		mActivity = activity as AppCompatActivity
		// Scoped to this fragment, so the view model and its loaded conversation outlive a
		// recreated view, which onViewCreated detects through isInitialized.
		viewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		fragmentView =  inflater.inflate(R.layout.comments_fragment_layout, container,false)
		return fragmentView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		commentsLayout = fragmentView.findViewById (R.id.comments_layout_continer)
		// If the report or the record is missing from the store, nothing is wired and no fetch
		// starts.
		if(!viewModel.isInitialized) {
			val report = ZCBaseUtil.getUserObject("ZCReportKey") as? ZCReport
			val record = ZCBaseUtil.getUserObject("ZCRecordCommentsKey") as? ZCRecord
			if (record != null && report != null) {
				viewModel.setData(report, record)
				initializeViewsAndObservers()
				loadComments(null, false)
			}
		}else{
			initializeViewsAndObservers()
			// Redraws the conversation already held, with isFromTop false, instead of fetching
			// again.
			commentsLayout.addComments(null,viewModel.zcConversation.comments,viewModel.zcConversation.hasMoreComments(), false)
		}
	}

	private fun initializeViewsAndObservers(){
		// Points the record at this conversation so readers of the record see the same list;
		// onDestroy clears it only if it still points here.
		viewModel.zcRecord.conversation = viewModel.zcConversation
		commentsLayout.dataHelper = this
		commentsLayout.zcConversation = viewModel.zcConversation
		commentsLayout.setReadOnlyComments(viewModel.zcReport.isReadOnlyComments)
		commentsLayout.visibility = View.VISIBLE
		registerObeservers()
		updateTitle()
	}

	override fun loadComments(comment: ZCComment?, isFromTop: Boolean) {
		// The action id encodes the fetch kind. With an anchor comment it is 12007 from the top,
		// else 12006; without one it is 12002 from the top, else 12001. The comments observer
		// reads 12002 and 12007 back as loads from the top.
		val actionId = when{
			comment != null ->{
				if(isFromTop) 12007 else 12006
			}
			isFromTop -> 12002
			else -> 12001
		}
		viewModel.fetchComments(comment,viewModel.asyncProperties {
			actionID = actionId
		})
	}

	override fun postComment(content:ZCCommentContent, parentComment: ZCComment?) {
		viewModel.postComment(content,parentComment,viewModel.asyncProperties { })
	}
	override fun deleteComment(zcComment: ZCComment) {
		// Unlike the other calls, deletion sets a loader text, an error layout and an alert dialog
		// for the failure case.
		viewModel.deleteComment(zcComment,viewModel.asyncProperties {
			loaderType = 999
			networkErrorId = R.id.networkerrorlayout
			loaderText = "${mActivity.resources.getString(R.string.recordsummary_label_deleting)}..."
			networkErrorType = 701
			showAlertDialogForErrorOccurredCase  =true
			actionID = 12004
		})

	}

	override fun getUserSuggestions(query: String) {
		viewModel.fetchUserSuggestions(query,viewModel.asyncProperties { })
	}



	private fun registerObeservers(){
		observerEvent(viewModel.commentsUpdatedEvent,this){
			handleResourceStatusUpdate(it)
			if(it.status == ResourceStatus.SUCCESS ){
				it.data?.apply {
					// The last flag is true only for actions 12002 and 12007, telling the layout
					// the batch came from a load from the top.
					commentsLayout.addComments(
						parentComment,
						comments,
						viewModel.zcConversation.hasMoreComments(),
						it.asyncProperties.actionID == 12002 || it.asyncProperties.actionID == 12007
					)
					if(!mentionOnBoardingMsgIsShown){
						// After the hint shows, the preference is set to false, so later visits
						// skip it as well.
						if (ZCViewUtil.isNeedToShowOnBoarding(mActivity, "COMMENT_MENTIONS_ON_BOARDING")) {
							commentsLayout.showMentionOnBoardingMsg()
							mentionOnBoardingMsgIsShown = true
							ZCViewUtil.updateReportPreference(mActivity, "COMMENT_MENTIONS_ON_BOARDING", false)
						}
					}
				}
			}
		}

		observerEvent(viewModel.commentPostEvent, this){
			handleResourceStatusUpdate(it)
			if (it.status == ResourceStatus.SUCCESS || it.status == ResourceStatus.ERROR ) {
				// The data is used only on SUCCESS. An ERROR, or a SUCCESS with null data, falls
				// to the run block, which reports a failed add with null comments.
				it.data?.takeIf { _ -> it.status != ResourceStatus.ERROR }?.apply {
					commentsLayout.onCommentAdded(comment,parentComment,false)
					afterCommentsListChanged()
				} ?: kotlin.run {
					val errorType = it.zcException?.type
					// The third argument is false for exception types 1 and 5 and true otherwise,
					// including when there is no exception at all.
					commentsLayout.onCommentAdded(null,null,errorType != 1 && errorType != 5)
				}
			}
		}

		observerEvent(viewModel.commentDeleteEvent,this){event->
			event.second.apply {
				handleResourceStatusUpdate(this)
				if(status == ResourceStatus.SUCCESS){
					// Child comments are removed along with the parent. A reply leaves its parent's
					// replies here, on the main thread, as the list is told: the list reads them
					// while it lays out, so a removal made off it could leave a reply row to bind.
					viewModel.zcConversation.removeComment(event.first, isInternalComment = true)
					commentsLayout.onCommentDeleted(event.first,true,false)
					afterCommentsListChanged()
				}else if(status == ResourceStatus.ERROR){
					val errorType = zcException?.type
					// Same rule as for posting: the last argument is false only for exception
					// types 1 and 5.
					commentsLayout.onCommentDeleted(event.first,false,errorType != 1 && errorType != 5)
				}
			}
		}

		observerEvent(viewModel.userSuggestionsFetchEvent,this){
			handleResourceStatusUpdate(it)
			if(it.status == ResourceStatus.SUCCESS){
				commentsLayout.onUserSuggestionsFetched(it.data)
			}else if(it.status == ResourceStatus.ERROR){
				commentsLayout.onUserSuggestionsFetched(null)
			}
		}
	}

	private fun handleResourceStatusUpdate(resource:Resource<*>){
		// LOADING is skipped when the call's properties ask not to show loading. Every other
		// status goes to the shared screen handling.
		if(resource.status == ResourceStatus.LOADING && !resource.asyncProperties.showLoading) return
		ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity,fragmentView,resource)
	}

	private fun updateTitle(){
		containerImpl?.updateTitle(getTitleString())
	}

	private fun getTitleString():String{
		// With 0 comments the title is the plural label alone, with 1 it is "1 " plus the singular
		// label, and with 7 it is "7 " plus the plural label.
		return  if(viewModel.zcConversation.totalCommentsCount < 1) {
			resources.getString(R.string.recordsummary_comment_commentslabel)
		}else if( viewModel.zcConversation.totalCommentsCount == 1){
			"1 ${resources.getString(R.string.recordsummary_comment_commentlabel)}"
		}else{
			"${viewModel.zcConversation.totalCommentsCount} ${resources.getString(R.string.recordsummary_comment_commentslabel)}"
		}
	}

	override fun reloadComponent() {

	}

	override fun getFragmentView(): View {
		return fragmentView
	}

	private fun afterCommentsListChanged(){
		updateTitle()
		// Keeps the record's count equal to the conversation's total after a post or a delete.
		viewModel.zcRecord.commentsCount = viewModel.zcConversation.totalCommentsCount
	}

	override fun onDestroy() {
		super.onDestroy()
		// Skipped when the view model never received data. The conversation is cleared only if the
		// record still holds this one, so a conversation set elsewhere is left alone.
		if(viewModel.isInitialized && viewModel.zcConversation == viewModel.zcRecord.conversation)
			viewModel.zcRecord.conversation = null

	}

	override fun onStop() {
		super.onStop()
		if(viewModel.isInitialized) {
			// Saves the latest total each time the fragment stops, so the record's count stays
			// current even if no post or delete happened.
			viewModel.zcRecord.commentsCount = viewModel.zcConversation.totalCommentsCount
		}
	}


	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object

}
