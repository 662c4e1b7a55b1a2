/*
 * Runs a block, passes any Exception to catchBlock before logging its stack trace, and runs
 * finallyBlock in every case.
 */
package com.zoho.zohopulse.commonUtils

fun doSafeCall(
    tryCode: () -> Unit,
    catchBlock: (Exception) -> Unit = {},
    finallyBlock: () -> Unit = {}
) {
    try {
        tryCode()
    } catch (e:Exception) {
        catchBlock(e)
        PrintStackTrack.printStackTrack(e)
    }
    finally {
        finallyBlock()
    }
}
