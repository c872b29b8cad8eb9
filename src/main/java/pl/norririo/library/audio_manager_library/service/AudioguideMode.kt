package pl.norririo.library.audio_manager_library.service

/**
 * Whether a trip's places play in any order or only one after another in trip order.
 */
enum class AudioguideMode {
    WITH_ORDER,
    WITHOUT_ORDER
}
