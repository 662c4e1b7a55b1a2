// Stand-in for the ripple library's RippleView (com.github.traex.rippleeffect:ripple, not served),
// which LolliPin's keyboard buttons are laid out in: a plain layout that takes the rv_* attributes
// (res/values/ripple_stand_in_attrs.xml) and, instead of drawing a ripple, tells its listener just
// after a touch ends on it.
package com.andexert.library

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private var listener: RippleAnimationListener? = null

    init {
        isClickable = true
    }

    fun setRippleAnimationListener(listener: RippleAnimationListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // After the touch's own click (which its parent posts first), as the end of a ripple is.
            post { listener?.onRippleAnimationEnd() }
        }
        return super.onTouchEvent(event)
    }
}
