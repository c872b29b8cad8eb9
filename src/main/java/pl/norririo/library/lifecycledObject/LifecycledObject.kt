package pl.norririo.library.lifecycledObject

/**
 * Wraps a one-time event sent through LiveData, so that an observer that comes back (a new view,
 * a turned screen) does not handle it again.
 */
class LifecycledObject<out T>(private val content: T) {

    private var handled = false

    /**
     * The content on the first call, null on every later one.
     */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
