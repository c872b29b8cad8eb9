package pl.norririo.framework.treespot_framework.repository.param

import io.reactivex.Maybe

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.entities.param.EnumParam

/**
 * The items' params whose values are one of a set, named in the current language.
 */
class EnumParamRepository {

    /**
     * The param paramId of the item itemId; empty when the item has none. Queried when subscribed.
     */
    fun loadParam(itemId: Int, paramId: Int): Maybe<EnumParam> = Maybe.fromCallable {
        val language = LanguageManager.currentLocale?.language ?: LanguageManager.DEFAULT_LANGUAGE
        TreespotDatabaseManager.currentDatabase.useDatabase { helper ->
            helper.readableDatabase.rawQuery(
                "SELECT name, value FROM enum_param WHERE item_id = ? AND param_id = ? AND lang = ?",
                arrayOf(itemId.toString(), paramId.toString(), language)
            ).use { cursor ->
                if (cursor.moveToFirst()) EnumParam(paramId, cursor.getString(0) ?: "", cursor.getString(1) ?: "") else null
            }
        }
    }
}
