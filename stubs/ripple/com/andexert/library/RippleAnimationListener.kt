// Stand-in for the ripple library's listener (see RippleView).
package com.andexert.library

interface RippleAnimationListener {
    fun onRippleAnimationEnd()
}
