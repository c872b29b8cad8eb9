package pl.norririo.library.location_provider_library.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Each permission is an Observable that emits once whether it is granted: at once when it already
 * is, else after asking the user on subscription.
 */
class PermissionManager(private val activity: FragmentActivity) {

    val cameraPermission: Observable<Boolean> get() = request(Manifest.permission.CAMERA)

    val locationPermission: Observable<Boolean> get() = request(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun request(permission: String): Observable<Boolean> = Observable.defer {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            Observable.just(true)
        } else {
            permissionFragment().request(permission)
        }
    }

    private fun permissionFragment(): PermissionFragment {
        val fragmentManager = activity.supportFragmentManager
        return fragmentManager.findFragmentByTag(TAG) as? PermissionFragment
            ?: PermissionFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
    }

    companion object {
        private const val TAG = "PermissionManager"
    }
}
