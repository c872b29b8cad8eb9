/*
 * Maps a quest_game row onto a QuestGame, including a flag for an existing quest play game and an
 * area stored as JSON text. convert reads columns in the order getColumns lists them. Coordinates
 * become a LatLng only when both are non-zero. The area text is turned into an AreaType by
 * prepareArea after all columns are read.
 */
package pl.norririo.framework.treespot_quest_framework.converter

import android.database.Cursor
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getDate
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.treespot_quest_framework.entities.AreaType
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame

internal class QuestGameConverter : ConverterImpl<QuestGame>() {
    /**
     * The last entry is HAS_QUEST_PLAY_GAME, declared in QuestPlayConverter.kt, and it has no
     * table prefix. It must stay at position 15, because convert looks it up by that index.
     */
    override fun getColumns(): MutableList<String> {
        return mutableListOf(
            "quest_game.quest_id",
            "quest_game_translation.name",
            "quest_game_translation.description",
            "quest_game.sequence",
            "quest_game.latitude",
            "quest_game.longitude",
            "quest_game.photo",
            "quest_game.bonus",
            "quest_game.time_limit",
            "quest_game.radius",
            "quest_game.display_marker",
            "quest_game.area",
            "quest_game.score",
            "quest_game.date_add",
            "quest_game.date_modify",
            HAS_QUEST_PLAY_GAME
        )
    }

    override fun convert(cursor: Cursor, entity: QuestGame): Int {
        var index = 0

        executeIfIndexValid(index++) { entity.questId = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.name = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.description = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.sequence = cursor.getInt(it) }

        val latitude = executeIfIndexValid(index++) { cursor.getDouble(it) } ?: 0.0
        val longitude = executeIfIndexValid(index++) { cursor.getDouble(it) } ?: 0.0

        executeIfIndexValid(index++) { entity.photo = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.bonus = cursor.getNullableString(it) }
        executeIfIndexValid(index++) { entity.timeLimit = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.radius = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.displayMarker = cursor.getInt(it) }
        // A null result becomes the empty string, which prepareArea maps to DONT_SHOW.
        val areaJson: String? = executeIfIndexValid(index++) { cursor.getNullableString(it) } ?: ""
        executeIfIndexValid(index++) { entity.score = cursor.getInt(it) }
        executeIfIndexValid(index++) { entity.dateAdd = cursor.getDate(it) }
        executeIfIndexValid(index++) { entity.dateModify = cursor.getDate(it) }

        // The column name itself is the key in customAttributes, and any non-zero int stores true.
        executeIfIndexValid(index++) {
            entity.customAttributes[columns[15]] = cursor.getInt(it) != 0
        }

        // A zero latitude or longitude leaves position unset, just as in QuestConverter.
        if (latitude != 0.0 && longitude != 0.0)
            entity.position = LatLng(latitude, longitude)

        entity.area = prepareArea(areaJson)

        return index
    }

    override fun createInstance(id: Int): QuestGame {
        return QuestGame(id)
    }

    /**
     * Null or empty text gives DONT_SHOW. Otherwise Gson fills an Area, and its type picks the
     * variant: 1 is SHOW_IN_RANGE, 2 is ALWAYS_SHOW, and anything else is DONT_SHOW. For example,
     * {"type":1,"lat":52.2,"lon":21.0,"radius":50} yields SHOW_IN_RANGE at (52.2, 21.0) with
     * radius 50.
     */
    private fun prepareArea(areaJson: String?): AreaType {
        if (areaJson.isNullOrEmpty())
            return AreaType.DONT_SHOW

        val gson = Gson()
        val area = gson.fromJson(areaJson, Area::class.java)

        return when (area.type) {
            1 -> AreaType.SHOW_IN_RANGE(LatLng(area.lat, area.lon), area.radius)
            2 -> AreaType.ALWAYS_SHOW(LatLng(area.lat, area.lon), area.radius)
            else -> AreaType.DONT_SHOW
        }
    }
}
