package com.zoho.creator.ui.base.ar

/** The device's AR support: status 1 is supported; any other status is not (or not known). */
interface ARAvailablityCallback {
    fun onARStatusReceived(status: Int, isNetworkError: Boolean)
}
