package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Hands out the shared Dispatchers.IO pool for blocking I/O work.
 */
fun getIODispatcher(): CoroutineDispatcher {
    return Dispatchers.IO
}
