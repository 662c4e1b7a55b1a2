/*
 * Feeds stream-locked flags, collected by collectStreamLocked from the VM's isStreamLocked flow,
 * back into that same comment VM.
 */
package com.zoho.zohopulse.fragment

import com.zoho.zohopulse.main.comment.CommentVM
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each stream-locked value to [CommentVM.setStreamLockedValue].
 */
internal class StreamLockedCollector(
    private val commentVM: CommentVM
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        commentVM.setStreamLockedValue(value)
    }
}
