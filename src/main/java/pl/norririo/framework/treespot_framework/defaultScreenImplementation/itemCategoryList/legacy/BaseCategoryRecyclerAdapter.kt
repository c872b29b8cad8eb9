package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager

/**
 * Rows of the categories in parentList, each expanded one followed by its subcategories. A click
 * on a category with subcategories expands or collapses it; on any other, the click handler opens
 * its items.
 */
open class BaseCategoryRecyclerAdapter(
    val parentList: MutableList<ExpandableItemCategory>,
    viewHolderManager: ViewHolderManager<ExpandableItemCategory>
) : MultiViewRecyclerAdapter<ExpandableItemCategory>(viewHolderManager) {

    private var onCategoryClickHandler: OnCategoryClickHandler? = null

    init {
        setOnViewClicked { _, _, category ->
            if (!category.isChild && category.childList.isNotEmpty()) {
                category.isExpanded = !category.isExpanded
                showRows()
            } else {
                onCategoryClickHandler?.onCategoryClick(category)
            }
        }
        showRows()
    }

    fun setOnCategoryClickHandler(handler: OnCategoryClickHandler) {
        onCategoryClickHandler = handler
    }

    /**
     * Shows parentList again; without preserveExpansionState every category is collapsed.
     */
    fun notifyParentDataSetChanged(preserveExpansionState: Boolean) {
        if (!preserveExpansionState) parentList.forEach { it.isExpanded = false }
        showRows()
    }

    private fun showRows() {
        items = parentList.flatMap { parent -> listOf(parent) + if (parent.isExpanded) parent.childList else emptyList() }
    }
}
