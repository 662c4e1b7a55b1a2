/*
 * Register an instance with a SensorManager for the accelerometer. While no listener is set,
 * readings are dropped and no shake state changes.
 */
package com.zoho.creator.ui.base

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Reports shakes from the accelerometer: a shake is a reading of more than 2.7 g, at least half a
 * second after the last one; shakes less than three seconds apart count up.
 */
class ShakeDetector : SensorEventListener {

    interface OnShakeListener {
        fun onShake(count: Int)
    }

    private var listener: OnShakeListener? = null
    private var lastShakeTime = 0L
    private var shakeCount = 0

    fun setOnShakeListener(listener: OnShakeListener?) {
        this.listener = listener
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        val listener = listener ?: return
        // Each axis is divided by Earth's gravity and the vector length is taken, so a phone at
        // rest reads about 1 g. For example, axes of 20, 15 and 0 m/s² give 25 / 9.81 ≈ 2.55 g,
        // which is below the threshold.
        val gX = event.values[0] / SensorManager.GRAVITY_EARTH
        val gY = event.values[1] / SensorManager.GRAVITY_EARTH
        val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            val now = System.currentTimeMillis()
            // A strong reading within 500 ms of the last counted shake is ignored and does not
            // move lastShakeTime.
            if (lastShakeTime + SHAKE_SLOP_TIME_MS > now) {
                return
            }
            // More than three seconds after the last shake, the count restarts, so this shake
            // reports 1. On the first shake lastShakeTime is 0, so this branch also runs.
            if (lastShakeTime + SHAKE_COUNT_RESET_TIME_MS < now) {
                shakeCount = 0
            }
            lastShakeTime = now
            shakeCount++
            listener.onShake(shakeCount)
        }
    }

    companion object {
        private const val SHAKE_THRESHOLD_GRAVITY = 2.7f
        private const val SHAKE_SLOP_TIME_MS = 500
        private const val SHAKE_COUNT_RESET_TIME_MS = 3000
    }
}
