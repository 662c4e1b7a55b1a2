package com.zoho.creator.ui.base

/** Callbacks an SDK host may register (none are called by the app itself). */
interface ZCCallbackHelper
