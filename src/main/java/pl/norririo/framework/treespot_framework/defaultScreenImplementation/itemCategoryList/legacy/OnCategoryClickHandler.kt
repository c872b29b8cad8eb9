package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.extensions.putCategoryId
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory

/**
 * Opens the item list of a clicked category of type: the screen that listScreens gives for type,
 * with the category's id and type and the task LOAD_BY_CATEGORY_ID. Nothing happens for a type
 * without a screen or without a context.
 */
class OnCategoryClickHandler(
    private val type: CategoryType,
    private val context: Context?,
    vararg listScreens: Pair<CategoryType, Class<*>>
) {

    private val listScreens = listScreens.toMap()

    fun onCategoryClick(category: ExpandableItemCategory) {
        val context = context ?: return
        val screen = listScreens[type] ?: return
        val bundle = Bundle().putCategoryId(category.id).putCategoryType(type).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
        context.startWithDefaultAnimation(Intent(context, screen).putExtras(bundle))
    }
}
