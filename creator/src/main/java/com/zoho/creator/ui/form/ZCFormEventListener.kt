package com.zoho.creator.ui.form

import com.zoho.creator.ui.base.interfaces.ZCComponentEventListener

/** Told when a form screen loads (or fails to load) its form. */
interface ZCFormEventListener : ZCComponentEventListener
