package pl.norririo.library.location_provider_library.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

/**
 * A fragment without a view that asks for permissions and hands the user's answers back.
 */
class PermissionFragment : Fragment() {

    private val pending = mutableMapOf<String, AsyncSubject<Boolean>>()

    /**
     * A permission already being asked for is not asked again; its answer goes to every caller,
     * also to one that subscribes after it came (an answer may come at once, within the request).
     */
    fun request(permission: String): Observable<Boolean> {
        val answer = pending[permission] ?: AsyncSubject.create<Boolean>().also {
            pending[permission] = it
            requestPermissions(arrayOf(permission), REQUEST_CODE)
        }
        return answer
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // An interrupted request comes back with no permissions: all that were asked count as denied.
        val answered = if (permissions.isEmpty()) pending.keys.toList() else permissions.toList()
        answered.forEach { permission ->
            pending.remove(permission)?.run {
                onNext(grantResults.getOrNull(permissions.indexOf(permission)) == PackageManager.PERMISSION_GRANTED)
                onComplete()
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
