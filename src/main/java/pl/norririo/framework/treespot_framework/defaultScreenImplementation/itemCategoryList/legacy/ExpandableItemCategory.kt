package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import pl.norririo.framework.core_treespot_framework.entities.NameItem
import pl.norririo.library.baseEntity.Entity

/**
 * A category with its subcategories (childList); a subcategory has its parent's id in parentId.
 */
data class ExpandableItemCategory(
    override val id: Int,
    override var name: String = "",
    var childList: List<ExpandableItemCategory> = emptyList(),
    var parentId: Int? = null
) : Entity(id), NameItem {

    /**
     * Whether BaseCategoryRecyclerAdapter shows the subcategories under it.
     */
    var isExpanded: Boolean = false

    val isChild: Boolean
        get() = parentId != null
}
