package com.zoho.creator.ui.base

/** Where a component screen is shown: as an activity's content or embedded in another screen. */
class ZCComponentViewContainer(val type: Type) {
    enum class Type {
        DEFAULT_ACTIVITY_CONTAINER, DEFAULT_EMBED_CONTAINER
    }
}
