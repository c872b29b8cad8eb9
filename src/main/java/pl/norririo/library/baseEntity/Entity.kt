package pl.norririo.library.baseEntity

/**
 * Base of the database and list entities. customAttributes carries values that have no field of
 * their own (flags computed by a query, links made for the list); it belongs to this instance and is
 * not part of equals or copy().
 */
abstract class Entity(override val id: Int) : IdentifiableEntity {
    val customAttributes: MutableMap<String, Any> = mutableMapOf()
}
