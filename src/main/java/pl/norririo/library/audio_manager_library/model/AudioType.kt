package pl.norririo.library.audio_manager_library.model

/**
 * Where an audioguide place's audio comes from.
 */
enum class AudioType {
    URL
}
