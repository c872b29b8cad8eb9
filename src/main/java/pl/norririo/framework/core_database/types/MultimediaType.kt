package pl.norririo.framework.core_database.types

/**
 * The kind of a multimedia row, stored by name in multimedia.type.
 */
enum class MultimediaType {
    PHOTO,
    SOUND
}
