/*
 * Holds one media entry of an item, with its kind, title, author and the id of the item it belongs
 * to.
 */
package pl.norririo.framework.core_treespot_framework.entities

import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.library.baseEntity.Entity

/**
 * A photo or sound of an item.
 */
data class Multimedia(
    override val id: Int,
    var type: MultimediaType? = null,
    var title: String = "",
    var author: String = "",
    var itemId: Int = 0
) : Entity(id) {

    /**
     * False also while type is still null.
     */
    val isPhoto: Boolean
        get() = type == MultimediaType.PHOTO
}
