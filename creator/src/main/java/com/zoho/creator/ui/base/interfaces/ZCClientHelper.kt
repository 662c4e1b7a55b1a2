package com.zoho.creator.ui.base.interfaces

/** What an SDK host may customise. */
interface ZCClientHelper {
    /** A layout shown in place of the built-in progress bar; 0 keeps the built-in one. */
    fun getProgressBarLayoutId(): Int
}
