package pl.norririo.library.android_utils_library

/**
 * The receiver of a doAsync task: keeps the object the task was started from, for uiThread.
 */
class AsyncContext<T>(internal val receiver: T)
