/*
 * Names the IO and main coroutine dispatchers in one place for the app's code.
 */
package pl.norririo.coroutinedispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherProvider {
    val IO: CoroutineDispatcher = Dispatchers.IO
    val MAIN: CoroutineDispatcher = Dispatchers.Main
}
