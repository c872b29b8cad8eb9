package pl.norririo.library.state

/**
 * What a screen shows in place of (or over) its content.
 */
sealed class ResponseState {

    object LOADING : ResponseState()

    object EMPTY : ResponseState()

    data class FAILURE(val message: String?) : ResponseState()
}
