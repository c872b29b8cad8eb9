/*
 * Maps a database row onto a Multimedia. convert reads getColumns' four columns by position: the
 * type text becomes a MultimediaType, the item id is read as an int, and author and title are read
 * as nullable strings. createInstance gives the Multimedia holding only its id.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.entities.Multimedia

/**
 * Reads the columns of MultimediaSqlBuilder; a type that is no MultimediaType reads as null.
 */
class MultimediaConverter : ConverterImpl<Multimedia>() {

    override fun getColumns(): MutableList<String> = mutableListOf(
        "multimedia.type",
        "multimedia.item_id",
        "multimedia.author",
        "multimedia_translation.title"
    )

    override fun convert(cursor: Cursor, entity: Multimedia): Int {
        var index = 0
        // The match is on the exact constant name, case included, and getString is called again
        // for each constant tried.
        executeIfIndexValid(index++) { column -> entity.type = MultimediaType.values().firstOrNull { it.name == cursor.getString(column) } }
        executeIfIndexValid(index++) { entity.itemId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.author = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.title = cursor.getNullableString(it) }
        // Returns 4, the size of getColumns.
        return index
    }

    override fun createInstance(id: Int): Multimedia = Multimedia(id)
}
