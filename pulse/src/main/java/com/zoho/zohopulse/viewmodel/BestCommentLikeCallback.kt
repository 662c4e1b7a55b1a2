/*
 * Handles the server reply to a like or reaction on the best comment. Only when the HTTP call
 * succeeds and the body's result reads "success" (in any case) does it push the returned like
 * count, reaction type and reaction list into the view model's best-comment flows. The liked flag
 * comes from the likeType given at construction, not from the response.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.volley.LikeCommentParser
import kotlinx.coroutines.flow.update
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BestCommentLikeCallback(private var viewModel : StreamViewModel,private var likeType: Int?) : Callback<LikeCommentParser> {
    override fun onResponse(call: Call<LikeCommentParser>, response: Response<LikeCommentParser>) {
        if (response.isSuccessful) {
            if (response.body()?.likeComment?.result.equals("success", true)) {
                viewModel._bestComment.update {
                    // A null likeType counts as -1, so a null or negative type marks the comment
                    // unliked, while 0 or 2 gives isLiked true. The copy only happens when a best
                    // comment is already held, because a null state stays null.
                    it?.copy(likeCount = response.body()?.likeComment?.likeCount, reactionType = response.body()?.likeComment?.reactionType, reactions = response.body()?.likeComment?.reactions, isLiked = (likeType ?: -1) >= 0)
                }
                viewModel._bestCommentLikeCount.update {
                    response.body()?.likeComment?.likeCount
                }
                viewModel._bestCommentReactionList.update {
                    response.body()?.likeComment?.reactions
                }
                viewModel._bestCommentReactionType.update {
                    response.body()?.likeComment?.reactionType
                }
            }
        }
    }

    override fun onFailure(call: Call<LikeCommentParser>, t: Throwable) {
    }

}
