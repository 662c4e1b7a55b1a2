/*
 * The stages of a ZCFragment's life, from its creation to its destruction, that are passed to a
 * FragmentStateListener.
 */
package com.zoho.creator.ui.base

enum class FragmentState {
    FRAGMENT_INITIALIZED, FRAGMENT_CREATED, FRAGMENT_STARTED, FRAGMENT_RESUMED, FRAGMENT_STOPPED, FRAGMENT_DESTROYED
}

interface FragmentStateListener {
    fun onFragmentStateChanged(fragment: ZCFragment, fragmentState: FragmentState)
}
