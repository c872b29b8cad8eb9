package pl.norririo.library.state

/**
 * The result of loading one thing: in progress, loaded, or failed.
 */
sealed class ResponseModel<out T> {

    class InProgress<out T> : ResponseModel<T>()

    data class Success<out T>(val data: T) : ResponseModel<T>()

    data class Failure<out T>(val throwable: Throwable) : ResponseModel<T>()
}
