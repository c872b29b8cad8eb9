// Stand-in for the motion library's com.nvanbenschoten.motion.ParallaxImageView: an image view whose
// picture, drawn enlarged, shifts as the phone tilts while the rotation sensor is registered.
package com.nvanbenschoten.motion

import android.content.Context
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.PI

class ParallaxImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val parallaxIntensity = 1.2f
    private var tiltX = 0f
    private var tiltY = 0f

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val rotation = FloatArray(9)
            val orientation = FloatArray(3)
            SensorManager.getRotationMatrixFromVector(rotation, event.values)
            SensorManager.getOrientation(rotation, orientation)
            // Roll and pitch, from -90 to 90 degrees, as -1 to 1.
            tiltX = (orientation[2] / (PI / 2)).toFloat().coerceIn(-1f, 1f)
            tiltY = (orientation[1] / (PI / 2)).toFloat().coerceIn(-1f, 1f)
            invalidate()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }

    fun registerSensorManager() {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun unregisterSensorManager() = sensorManager.unregisterListener(sensorListener)

    override fun onDraw(canvas: Canvas) {
        // The enlarged picture overhangs each side by this much, the most it can shift.
        val overhangX = width * (parallaxIntensity - 1) / 2
        val overhangY = height * (parallaxIntensity - 1) / 2
        canvas.save()
        canvas.translate(tiltX * overhangX, tiltY * overhangY)
        canvas.scale(parallaxIntensity, parallaxIntensity, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
