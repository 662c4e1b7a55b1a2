package com.zoho.creator.a

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.GridView

/** The application grid; a touch on its empty space is told to the dashboard. */
class TouchyGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && pointToPosition(event.x.toInt(), event.y.toInt()) == INVALID_POSITION) {
            (context as? ZohoCreatorDashBoardActivity)?.touchEventEmptyOnSpaceGridView()
        }
        return super.onTouchEvent(event)
    }
}
