package com.zoho.zohopulse.fragment

/**
 * Collects stream-locked state changes from the comment VM and stores each value
 * back through the VM. Returns at once when the VM has no stream-locked flow.
 */
internal suspend fun CommentFragment.collectStreamLocked() {
    val flow = commentVM.isStreamLocked ?: return
    // The flow is read from the VM, and each value it emits is stored back into that VM.
    flow.collect(StreamLockedCollector(commentVM))
}
