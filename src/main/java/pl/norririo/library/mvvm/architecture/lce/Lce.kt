package pl.norririo.library.mvvm.architecture.lce

import pl.norririo.library.mvvm.architecture.error.RequestFailure

/**
 * Loading, content or error: the result of a load, as a screen shows it.
 */
sealed class Lce<out T> {

    class Loading<out T> : Lce<T>()

    data class Content<out T>(val content: T) : Lce<T>()

    data class Error<out T>(val error: RequestFailure) : Lce<T>()
}
