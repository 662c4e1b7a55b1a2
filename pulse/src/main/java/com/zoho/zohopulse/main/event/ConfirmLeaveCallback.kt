package com.zoho.zohopulse.main.event

/**
 * Tells the meeting UI to always ask for confirmation before leaving.
 */
object ConfirmLeaveCallback:()->Boolean
{
    // Constant answer with no state, so one shared object serves every session.
    override fun invoke(): Boolean {
        return true
    }
}
