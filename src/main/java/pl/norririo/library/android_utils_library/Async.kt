package pl.norririo.library.android_utils_library

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

/**
 * Runs the task on a background thread and returns at once. An exception thrown by the task is
 * not caught: it ends that thread through its uncaught-exception handler.
 */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit) {
    val context = AsyncContext(this)
    backgroundExecutor.execute { context.task() }
}

/**
 * Inside a doAsync task: runs the block on the main thread (posted to it, or at once when already
 * there), with the object the task was started from.
 */
fun <T> AsyncContext<T>.uiThread(block: (T) -> Unit) {
    val mainLooper = Looper.getMainLooper()
    if (Looper.myLooper() == mainLooper) block(receiver)
    else Handler(mainLooper).post { block(receiver) }
}
