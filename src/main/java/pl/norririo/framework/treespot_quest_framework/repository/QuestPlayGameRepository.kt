/*
 * Maps QuestPlayGame objects to quest_play_game rows and back. Reads go through the base
 * Repository and its converter. Writes build column and value pairs with values and run the
 * insert, update and delete helpers inside useDatabase on the current database. Saving is deferred
 * in a Single, while update and the removals run when called. The id is never written as a column:
 * insert gets it back, and update and delete match on it.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single
import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.delete
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.tables.QuestPlayGameTable
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayGameConverter
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * Keeps the plays of a quest's games in quest_play_game, each with its quest and quest play, so
 * they can be found by quest.
 */
class QuestPlayGameRepository(
    private val databaseManager: AbstractDatabaseManager,
    converter: Converter<QuestPlayGame> = QuestPlayGameConverter()
) : Repository<QuestPlayGame>(converter, databaseManager), PlayGameRepository {

    /**
     * A game not played yet gives a play with id 0 and no results.
     */
    override fun findQuestPlayGameByQuestGameId(id: Int): QuestPlayGame =
        simpleGetAndConvertItems(
            RawSql(
                "SELECT * FROM ${QuestPlayGameTable.TABLE_NAME} WHERE ${QuestPlayGameTable.Columns.QUEST_GAME_ID} = ?",
                listOf(id.toString())
            )
        ).firstOrNull() ?: QuestPlayGame(0)

    /**
     * Inserts when subscribed and emits a copy with the new row id.
     */
    override fun saveQuestPlayGame(questPlayGame: QuestPlayGame): Single<QuestPlayGame> = Single.fromCallable {
        // Nothing touches the database until the Single is subscribed, and each subscription
        // inserts one more row.
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            val id = databaseHelper.writableDatabase.insert(QuestPlayGameTable.TABLE_NAME, *values(questPlayGame))
            // insert returns the row id as a Long, narrowed with toInt; copy leaves the given
            // object's id as it was, so later updates must use the emitted play.
            questPlayGame.copy(id = id.toInt())
        }
    }

    /**
     * Overwrites every column in values on the row whose id equals questPlayGame.id; the "id" pair
     * fills the {id} placeholder.
     */
    override fun updateQuestPlayGame(questPlayGame: QuestPlayGame) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.update(
                tableName = QuestPlayGameTable.TABLE_NAME,
                setValues = values(questPlayGame),
                whereClause = "${QuestPlayGameTable.Columns.ID.removeTableName()} = {id}",
                "id" to questPlayGame.id
            )
        }
    }

    /**
     * Deletes only the play row with this id.
     */
    override fun removeQuestPlayGame(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayGameTable.TABLE_NAME,
                whereClause = "${QuestPlayGameTable.Columns.ID.removeTableName()} = {id}",
                "id" to id
            )
        }
    }

    /**
     * Matches on the quest game id, so it deletes every play row of that game, however many there
     * are.
     */
    override fun removeQuestPlayGameByQuestGameId(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayGameTable.TABLE_NAME,
                whereClause = "${QuestPlayGameTable.Columns.QUEST_GAME_ID.removeTableName()} = {id}",
                "id" to id
            )
        }
    }

    /**
     * removeTableName gives the bare column names the write helpers take, while the SELECT above
     * uses the constants as they are. helpUsed is stored as its ordinal, so reordering HelpUsed
     * would change what stored rows mean.
     */
    private fun values(questPlayGame: QuestPlayGame): Array<Pair<String, Any?>> = with(QuestPlayGameTable.Columns) {
        arrayOf(
            QUEST_PLAY_ID.removeTableName() to questPlayGame.questPlayId,
            QUEST_GAME_ID.removeTableName() to questPlayGame.questGameId,
            QUEST_ID.removeTableName() to questPlayGame.questId,
            SCORE_GAME.removeTableName() to questPlayGame.scoreGame,
            SCORE_BONUS.removeTableName() to questPlayGame.scoreBonus,
            SCORE_TASKS.removeTableName() to questPlayGame.scoreTasks,
            TIME_START.removeTableName() to questPlayGame.timeStart,
            TIME_END.removeTableName() to questPlayGame.timeEnd,
            TASK_COMPLETION.removeTableName() to questPlayGame.taskCompletion,
            GAME_DISCOVERED.removeTableName() to questPlayGame.gameDiscovered,
            TASKS_SKIPPED.removeTableName() to questPlayGame.taskSkipped,
            TASKS_SOLVED.removeTableName() to questPlayGame.tasksSolved,
            MARKER_SHOWN.removeTableName() to questPlayGame.helpUsed.ordinal
        )
    }
}
