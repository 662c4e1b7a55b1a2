// Stand-in for the maps library (play-services-maps), whose map can't draw or load its engine
// under this build's host: the map fragment, a plain view over a GoogleMap that hands the map to
// its callers once its view exists, draws the map's markers at their places and turns drags of the
// view into camera moves.
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val pending = ArrayList<OnMapReadyCallback>()
    private var lastX = 0f
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = object : FrameLayout(inflater.context) {
            /** As the map's own surface: it takes the room it is given, even where its size is wrap_content. */
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
            }

            /** Each marker's icon, its point at the place, as far from the camera's target as the zoom's scale puts it. */
            override fun dispatchDraw(canvas: Canvas) {
                super.dispatchDraw(canvas)
                val pixelsPerDegree = 256.0 * Math.pow(2.0, map.cameraPosition.zoom.toDouble()) / 360.0
                val target = map.cameraPosition.target
                map.markers.forEach { marker ->
                    val position = marker.position ?: return@forEach
                    val icon = marker.iconShown?.let { ContextCompat.getDrawable(context, it.resourceId) } ?: return@forEach
                    val x = (width / 2 + (position.longitude - target.longitude) * pixelsPerDegree).toInt()
                    val y = (height / 2 - (position.latitude - target.latitude) * pixelsPerDegree).toInt()
                    icon.setBounds(x - icon.intrinsicWidth / 2, y - icon.intrinsicHeight, x + icon.intrinsicWidth / 2, y)
                    icon.draw(canvas)
                }
            }
        }
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0))
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    map.panBy(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_UP -> map.dragEnded()
            }
            true
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post {
            pending.forEach { it.onMapReady(map) }
            pending.clear()
        }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val view = view
        if (view == null) {
            pending.add(callback)
        } else {
            view.post { callback.onMapReady(map) }
        }
    }
}
