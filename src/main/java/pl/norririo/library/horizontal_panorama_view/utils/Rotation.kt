package pl.norririo.library.horizontal_panorama_view.utils

/**
 * The screen orientation, which decides the gyroscope axis that scrolls the panorama.
 */
enum class Rotation {
    PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
}
