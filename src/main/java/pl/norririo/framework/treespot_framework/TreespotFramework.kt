package pl.norririo.framework.treespot_framework

import pl.norririo.framework.core_treespot_framework.types.CategoryType

/**
 * What the framework shows of the main database.
 */
object TreespotFramework {

    /**
     * The item type (item.type) that the app's place lists show.
     */
    val currentAppType: String = CategoryType.PLACE.name
}
