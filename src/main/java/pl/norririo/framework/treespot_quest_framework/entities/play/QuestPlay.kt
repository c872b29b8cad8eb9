/*
 * Tracks one run of a quest: create stamps the start time and marks the run unsaved,
 * prepareForSave stamps the end time and score, and state reads the two timestamps.
 */
package pl.norririo.framework.treespot_quest_framework.entities.play

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestPasswordManager
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.library.baseEntity.Entity
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.toSecond

@Parcelize
data class QuestPlay(
    override val id: Int = 0,
    var questId: Int = 0,
    var timeStart: Second = Second(0L),
    var timeEnd: Second = Second(0L),
    var password: String = "",
    var diploma: String = "",
    var synchronized: Boolean = false,
    var score: Int = 0

) : Entity(id), Parcelable {

    // The flag is only present on plays created in memory and not yet stored.
    val savedInDatabase: Boolean
        get() = customAttributes["savedInDatabase"] == null

    /**
     * Setting timeEnd to the current second moves state to FINISHED for any play whose timeStart
     * is nonzero.
     */
    fun prepareForSave(totalScore: Int) {
        timeEnd = System.currentTimeMillis().toSecond()
        score = totalScore
    }

    enum class QuestState {
        NOT_STARTED, STARTED, FINISHED
    }

    val state: QuestState
        get() = when {
            // This is checked first, so a zero start gives NOT_STARTED even if timeEnd is set; for
            // example, start 100 with end 0 gives STARTED.
            timeStart.value == 0L -> QuestState.NOT_STARTED
            timeEnd.value != 0L -> QuestState.FINISHED
            else -> QuestState.STARTED
        }

    companion object {
        fun create(quest: Quest): QuestPlay {
            return QuestPlay(
                id = 0,
                questId = quest.id,
                timeStart = System.currentTimeMillis().toSecond()
            ).also {
                it.password = QuestPasswordManager.preparePassword(quest.password)
                // Any value under this key, false included, makes savedInDatabase return false, so
                // a new play reads as unsaved.
                it.customAttributes["savedInDatabase"] = false
            }
        }
    }
}
