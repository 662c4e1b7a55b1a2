package com.zoho.creator.ui.base.interfaces

/** A fragment whose container can be set from outside. */
interface ZCFragmentListenerForContainer {
    var fragmentContainer: ZCFragmentContainer?
}
