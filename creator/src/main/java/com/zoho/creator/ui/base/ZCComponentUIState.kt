/*
 * Three states a component's screen can be in: not yet known, loading, or created.
 */
package com.zoho.creator.ui.base

enum class ZCComponentUIState {
    UNKNOWN, LOADING, CREATED
}
