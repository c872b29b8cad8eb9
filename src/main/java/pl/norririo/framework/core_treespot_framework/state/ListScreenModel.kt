package pl.norririo.framework.core_treespot_framework.state

import pl.norririo.library.state.ResponseState

/**
 * A list as a screen gets it: being loaded, loaded, or failed.
 */
sealed class ListScreenModel<out T> {

    class InProgress<out T> : ListScreenModel<T>()

    data class Loaded<out T>(val data: List<T>) : ListScreenModel<T>()

    data class Failure<out T>(val throwable: Throwable) : ListScreenModel<T>()

    /**
     * What the screen shows in place of the list: EMPTY for an empty list, FAILURE with the
     * error's message, else LOADING (the list is coming or is shown).
     */
    fun toState(): ResponseState = when (this) {
        is InProgress -> ResponseState.LOADING
        is Loaded -> if (data.isEmpty()) ResponseState.EMPTY else ResponseState.LOADING
        is Failure -> ResponseState.FAILURE(throwable.localizedMessage)
    }
}
