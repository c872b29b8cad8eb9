package pl.norririo.library.compass_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.location.Location
import android.util.AttributeSet
import android.view.View
import io.reactivex.disposables.Disposable
import pl.norririo.library.compass_view.provider.CompassManager
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * An arrow that points to a target. It is drawn pointing up, and the view is turned by the angle
 * from the device's heading to the target as seen from the user's last location.
 */
class CompassView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val arrow = Path()
    private var disposable: Disposable? = null

    /**
     * Follows the compass towards the target until called again. While the user's location is
     * unknown the arrow keeps its angle.
     */
    fun observeLocationAngle(compassManager: CompassManager, latitude: Double, longitude: Double) {
        val target = Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        disposable?.dispose()
        disposable = compassManager.azimuth.subscribe { azimuth ->
            (LastLocation.lastUserLocation as? LocationState.Success)?.let {
                rotation = (it.location.bearingTo(target) - azimuth).mod(360f)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        arrow.reset()
        arrow.moveTo(w / 2f, 0f)
        arrow.lineTo(w.toFloat(), h.toFloat())
        arrow.lineTo(w / 2f, h * 0.75f)
        arrow.lineTo(0f, h.toFloat())
        arrow.close()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(arrow, paint)
    }
}
