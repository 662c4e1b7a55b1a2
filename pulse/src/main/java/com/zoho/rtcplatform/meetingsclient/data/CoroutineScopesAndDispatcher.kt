package com.zoho.rtcplatform.meetingsclient.data

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Hands out the shared Dispatchers.IO pool for blocking I/O work.
 */
fun getIODispatcher(): CoroutineDispatcher {
    return Dispatchers.IO
}

/** The dispatcher of blocking I/O the client and the data channel use. */
@get:JvmName("ioDispatcher")
internal val IODispatcher: CoroutineDispatcher = getIODispatcher()
