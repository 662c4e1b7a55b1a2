package com.zoho.creator.ui.base.interfaces

/** Told when an embedded report has loaded or failed. */
interface ZCReportEventListener : ZCComponentEventListener
