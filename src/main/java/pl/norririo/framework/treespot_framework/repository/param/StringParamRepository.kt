package pl.norririo.framework.treespot_framework.repository.param

import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.entities.param.StringParam

/**
 * The items' params whose values are free text.
 */
class StringParamRepository {

    /**
     * The param paramId of the item itemId, null when the item has none; blocking.
     */
    fun simpleLoadParam(itemId: Int, paramId: Int): StringParam? =
        TreespotDatabaseManager.currentDatabase.useDatabase { helper ->
            helper.readableDatabase.rawQuery(
                "SELECT value FROM string_param WHERE item_id = ? AND param_id = ?",
                arrayOf(itemId.toString(), paramId.toString())
            ).use { cursor ->
                if (cursor.moveToFirst()) StringParam(paramId, cursor.getString(0) ?: "") else null
            }
        }
}
