package pl.norririo.library.baseEntity

/**
 * Anything a list can tell apart by its id.
 */
interface IdentifiableEntity {
    val id: Int
}
