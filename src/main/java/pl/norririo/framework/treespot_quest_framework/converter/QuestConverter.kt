/*
 * Maps one joined quest row onto a Quest entity. getColumns lists the selected columns and convert
 * reads them back by position, so the two lists must stay in the same order. Each read goes
 * through executeIfIndexValid with a running index. Latitude and longitude are held in locals and
 * become a position only after every column has been read.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getDate
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.library.units_library.time.Minute

internal class QuestConverter : ConverterImpl<Quest>() {
    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_translation.name",
            "quest_translation.description",
            "quest_translation.password",
            "quest.photo",
            "quest.bonus",
            "quest.online",
            "quest.latitude",
            "quest.longitude",
            "quest.distance",
            "quest.duration",
            "quest.date_publish",
            "quest.date_expire",
            "quest.date_finish",
            "quest.date_modify",
            "quest.created_by_user_id"
        )
    }

    /**
     * Reads follow getColumns position by position: index 0 is quest_translation.name and index 14
     * is quest.created_by_user_id, so adding a column means adding a read at the same spot.
     */
    override fun convert(cursor: Cursor, entity: Quest): Int {
        var index = 0
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.description = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.password = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.photo = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.bonus = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.online = cursor.getInt(it) != 0 }

        // When executeIfIndexValid yields null, the coordinate falls back to 0.0. The values stay
        // local because position needs both of them together.
        val lat = executeIfIndexValid(index++) { cursor.getDouble(it) } ?: 0.0
        val lng = executeIfIndexValid(index++) { cursor.getDouble(it) } ?: 0.0

        executeIfIndexValid(index++) { entity.distance = cursor.getDouble(it) }
        // The raw long is wrapped as a Minute, so the column is taken to hold minutes.
        executeIfIndexValid(index++) {
            entity.duration = Minute(
                cursor.getLong(it)
            )
        }
        executeIfIndexValid(index++) { entity.datePublish = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateExpire = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateFinish = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateModify = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.createdByUserId = cursor.getInt(it) }

        // A zero in either coordinate leaves position unset. A point such as (0.0, 21.0) on the
        // equator therefore also gets no position.
        if (lat != 0.0 && lng != 0.0)
            entity.position = LatLng(lat, lng)

        // After 15 reads index is 15, one past the last column consumed.
        return index
    }

    override fun createInstance(id: Int): Quest {
        return Quest(id)
    }
}
