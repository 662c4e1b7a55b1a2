package com.zoho.creator.ui.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The parent fragment manager, or null while the fragment is not added. */
val Fragment.parentFragmentManagerIfAdded: FragmentManager?
    get() = if (isAdded) parentFragmentManager else null

/** The child fragment manager, or null while the fragment is not added. */
val Fragment.childFragmentManagerIfAdded: FragmentManager?
    get() = if (isAdded) childFragmentManager else null
