/*
 * Declares the callbacks a comment list uses to report user actions and their results; the
 * interface holds no state and fixes no call order.
 */
package com.zoho.zohopulse.main.comment

import com.zoho.zohopulse.main.model.CommentsModel

/**
 * Callbacks for actions performed on comments.
 */
interface OnCommentActions {
    fun showToast(message: Int)
    fun canEnableScroll(enable: Boolean)
    fun launchEditComment(id: String, description: String, position: String, activity: String, parentPos: Int, comment: CommentsModel, pulseID: Int?, clearRTE: Boolean?)
    fun onLikeComment(position: Int, cmtPosition: Int?, id: Int?)
    /**
     * Unlike the other callbacks, calledOnUserDelete comes first and defaults to true, so callers
     * that leave it out must pass position by name.
     */
    fun onBestComment( calledOnUserDelete: Boolean = true,position: Int, id: Int? = null, cmtPosition: Int? = null)
    fun launchPinComment(adapterPosition: Int, cmtPosition: Int?, comment: CommentsModel, pinComment: Boolean)
    fun scrollTo(pos: Int)
    fun onScrollToComment(pulseId: String)
    fun onDeleteCommentCalled(item:CommentsModel,pos: Int,replyPos:Int,isPinned : Boolean,updateUI:()->Unit)
    fun onCommentDeleted(stringId: String,comment: CommentsModel,replyPos:Int?,
                         replyList: ArrayList<Pair<Int,Int>>,
                        uniqueParentPositions: ArrayList<Int>)
    /**
     * Identifies the unpinned comment by its string id and an optional numeric id, together with
     * its list, parent and child positions.
     */
    fun onCommentUnPinned(commentId : String,mainId:Int?, listPos: Int,
                         parentPosition : Int,childPosition : Int)
    fun addPrivateUser(adapterPosition: Int, cmtPosition: Int?, notifySharedUsers: Boolean)
}
