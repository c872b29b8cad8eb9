package pl.norririo.framework.core.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core.staticFactories.IntentFactory

/**
 * Starts the activity of [intent] with a fade between the screens. Nothing happens without a
 * context.
 */
fun Context?.startWithDefaultAnimation(intent: Intent) {
    this ?: return
    val options = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out)
    startActivity(intent, options.toBundle())
}

inline fun <reified T : Activity> Context?.startWithDefaultAnimation() {
    this ?: return
    startWithDefaultAnimation(Intent(this, T::class.java))
}

/**
 * Starts [activityClass] with [bundle] as its extras.
 */
fun Context?.startWithBundle(bundle: Bundle, activityClass: Class<*>) {
    this ?: return
    startWithDefaultAnimation(IntentFactory.createWithBundle(this, activityClass, bundle))
}

/**
 * Opens Google Maps navigation to [position].
 */
fun Context.startGoogleMapNavigation(position: LatLng) {
    val uri = Uri.parse("google.navigation:q=${position.latitude},${position.longitude}")
    startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps"))
}
