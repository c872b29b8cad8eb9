/*
 * Stores and reads quest play game records in a database table and keeps per-game player names in
 * shared preferences. Each table method runs its work through useDatabase on the manager's current
 * database, while the lookup goes through the inherited getAndConvertItem with the given
 * converter. Saving inserts a row and returns the game copied with the new row id, which later
 * updates and deletes by id need. The companion Memory is separate from the table and keys each
 * name by quest game id.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import android.app.Activity

import io.reactivex.Single

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.delete
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_database.main.TreespotDatabaseHelper
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.tables.QuestPlayGameTable
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * The converter defaults to QuestPlayGameConverter and is handed to Repository together with the
 * database manager.
 */
class QuizPlayGameRepository(
    private val databaseManager: AbstractDatabaseManager,
    converter: Converter<QuestPlayGame> = QuestPlayGameConverter()
) : Repository<QuestPlayGame>(converter, databaseManager), PlayGameRepository {

    /**
     * Nothing runs until the Single is subscribed; it then emits the input copied with the Long
     * from the insert narrowed by toInt(), so a returned 42L gives id 42.
     */
    override fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame> {
        return Single.create {
            databaseManager.currentDatabase.useDatabase { databaseHelper ->
                it.onSuccess(
                    questPlayGame.copy(
                        id = addQuestPlayGame(
                            questPlayGame,
                            databaseHelper
                        ).toInt()
                    )
                )
            }
        }
    }

    /**
     * Deletes every row whose quest game id matches; the {id} placeholder is paired with the
     * trailing "id" argument.
     */
    override fun removeQuestPlayGameByQuestGameId(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayGameTable.TABLE_NAME,
                whereClause = "${QuestPlayGameTable.Columns.QUEST_GAME_ID} = {id}",
                "id" to id
            )
        }
    }

    /**
     * Deletes by the row's own id, the value saveQuestPlayGame puts into the returned copy.
     */
    override fun removeQuestPlayGame(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayGameTable.TABLE_NAME,
                whereClause = "${QuestPlayGameTable.Columns.ID} = {id}",
                "id" to id
            )
        }
    }

    override fun updateQuestPlayGame(questPlayGame: QuestPlayGame) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            updateQuestPlayGameRow(databaseHelper, questPlayGame)
        }
    }

    /**
     * blockingGet blocks the calling thread until the query's Single finishes; the id is bound to
     * the ? as a string.
     */
    override fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame {
        return getAndConvertItem(
            RawSql(
                "SELECT * FROM ${QuestPlayGameTable.TABLE_NAME} WHERE ${QuestPlayGameTable.Columns.QUEST_GAME_ID} = ?",
                listOf(id.toString())
            )
        ).blockingGet()
    }

    /**
     * Bonus score, quest id and quest play id are always written as 0 and the marker flag as
     * false, whatever the entity holds, so only the other six columns come from the caller.
     */
    private fun addQuestPlayGame(
        questPlayGame: QuestPlayGame,
        databaseHelper: TreespotDatabaseHelper
    ): Long = with(QuestPlayGameTable.Columns) {
        databaseHelper.writableDatabase.insert(
            QuestPlayGameTable.TABLE_NAME,
            QUEST_GAME_ID.removeTableName() to questPlayGame.questGameId,
            SCORE_BONUS.removeTableName() to 0,
            SCORE_TASKS.removeTableName() to questPlayGame.scoreTasks,
            QUEST_ID.removeTableName() to 0,
            QUEST_PLAY_ID.removeTableName() to 0,
            TIME_START.removeTableName() to questPlayGame.timeStart,
            TASKS_SKIPPED.removeTableName() to questPlayGame.taskSkipped,
            MARKER_SHOWN.removeTableName() to false,
            TIME_END.removeTableName() to questPlayGame.timeEnd,
            TASK_COMPLETION.removeTableName() to questPlayGame.taskCompletion
        )
    }

    private fun updateQuestPlayGameRow(
        databaseHelper: TreespotDatabaseHelper,
        questPlayGame: QuestPlayGame
    ) {
        with(QuestPlayGameTable.Columns) {
            // Writes only these six columns of the game's own row. Bonus score, quest ids and the
            // marker flag keep their stored values.
            databaseHelper.writableDatabase.update(
                tableName = QuestPlayGameTable.TABLE_NAME,
                setValues = arrayOf(
                    QUEST_GAME_ID.removeTableName() to questPlayGame.questGameId,
                    SCORE_TASKS.removeTableName() to questPlayGame.scoreTasks,
                    TASKS_SKIPPED.removeTableName() to questPlayGame.taskSkipped,
                    TIME_START.removeTableName() to questPlayGame.timeStart,
                    TIME_END.removeTableName() to questPlayGame.timeEnd,
                    TASK_COMPLETION.removeTableName() to questPlayGame.taskCompletion
                ),
                whereClause = "${ID.removeTableName()} = {id}",
                "id" to questPlayGame.id
            )
        }
    }

    /**
     * Initialising preferences reads BaseTreespotApplication.application, so that must be set
     * before any Memory call.
     */
    companion object Memory {

        private const val MEMORY_NAME = "quiz_play_game_memory"
        private var KEY_PREFIX = "NAME_"

        private val preferences = BaseTreespotApplication.application.getSharedPreferences(
            MEMORY_NAME,
            Activity.MODE_PRIVATE
        )

        /**
         * Keys join the prefix, an underscore and the id, so id 7 gives "NAME__7"; apply() writes
         * in the background.
         */
        fun saveName(name: String, questGameId: Int) {
            preferences.edit().putString("${KEY_PREFIX}_$questGameId", name).apply()
        }

        /**
         * Returns the empty string when no name was saved for the id.
         */
        fun getName(questGameId: Int): String {
            return preferences.getString("${KEY_PREFIX}_$questGameId", "")
        }

        /**
         * Stores an empty string instead of removing the key, so getName returns "" after clearing
         * just as for an id never saved.
         */
        fun clearName(questGameId: Int) {
            preferences.edit().putString("${KEY_PREFIX}_$questGameId", "").apply()
        }
    }
}
