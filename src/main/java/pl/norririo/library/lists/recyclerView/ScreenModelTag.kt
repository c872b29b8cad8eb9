package pl.norririo.library.lists.recyclerView

/**
 * Travels with a list to the screen that shows it and says what to do besides showing it.
 */
enum class ScreenModelTag {
    EMPTY_TAG,
    SCROLL_TO_TOP
}
