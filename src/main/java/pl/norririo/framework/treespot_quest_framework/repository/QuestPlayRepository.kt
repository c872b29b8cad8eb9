/*
 * Maps QuestPlay objects to quest_play rows. Reads run SQL through the base Repository and its
 * converter. Writes build column pairs with values and run the insert, update and delete helpers
 * inside useDatabase. Both finds use selectByQuestId: findOrCreateQuestPlay hands its quest to the
 * converter for the length of the read, and findQuestPlayByQuestId reads with none set. Saving is
 * deferred in a Single, and the id is not written as a column.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import io.reactivex.Single
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseUtils.delete
import pl.norririo.framework.core_database.databaseUtils.insert
import pl.norririo.framework.core_database.databaseUtils.update
import pl.norririo.framework.core_database.extensions.removeTableName
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.tables.QuestPlayTable
import pl.norririo.framework.treespot_quest_framework.converter.QuestPlayConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Keeps the user's plays of quests, one per quest, in the quest_play table.
 */
class QuestPlayRepository(
    private val databaseManager: AbstractDatabaseManager,
    private val converter: QuestPlayConverter
) : Repository<QuestPlay>(converter, databaseManager), PlayRepository {

    /**
     * Like the other list relays: each builder becomes logged SQL, and its result list is emitted
     * when its query ends.
     */
    val questPlayListCreator = BiRxRelay<SqlBuilder, List<QuestPlay>> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItems(it) }
    }

    /**
     * The stored play of the quest, or a new one, not yet saved, when there is none.
     */
    override fun findOrCreateQuestPlay(quest: Quest): QuestPlay? {
        // Set before the read so the conversion can use the quest; it is state on the shared
        // converter, so it is kept only for this call.
        converter.quest = quest
        return try {
            // blockingGet holds the caller until the query ends and rethrows its error; the
            // finally still runs then.
            getAndConvertItem(selectByQuestId(quest.id)).blockingGet()
        } finally {
            // Cleared even on failure, so findQuestPlayByQuestId and the list relay convert with
            // no quest set.
            converter.quest = null
        }
    }

    /**
     * Without a stored play the converter gives an instance with id 0, which reads as none.
     */
    override fun findQuestPlayByQuestId(id: Int): QuestPlay? =
        getAndConvertItem(selectByQuestId(id)).blockingGet().takeIf { it.id != 0 }

    /**
     * Inserts when subscribed and emits a copy with the new row id, which is no longer marked as
     * unsaved.
     */
    override fun saveQuestPlay(questPlay: QuestPlay): Single<QuestPlay> = Single.fromCallable {
        // Runs only when subscribed; each subscription inserts another row.
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            val id = databaseHelper.writableDatabase.insert(QuestPlayTable.TABLE_NAME, *values(questPlay))
            // insert returns the new row id as a Long, narrowed with toInt for the copy.
            questPlay.copy(id = id.toInt())
        }
    }

    /**
     * Rewrites every column in values on the row matched by questPlay.id through the {id}
     * placeholder.
     */
    override fun updateQuestPlay(questPlay: QuestPlay) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.update(
                tableName = QuestPlayTable.TABLE_NAME,
                setValues = values(questPlay),
                whereClause = "${QuestPlayTable.Columns.ID.removeTableName()} = {id}",
                "id" to questPlay.id
            )
        }
    }

    override fun removeQuestPlay(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayTable.TABLE_NAME,
                whereClause = "${QuestPlayTable.Columns.ID.removeTableName()} = {id}",
                "id" to id
            )
        }
    }

    /**
     * Deletes by quest id, so all plays of that quest go at once.
     */
    override fun removeQuestPlayByQuestId(id: Int) {
        databaseManager.currentDatabase.useDatabase { databaseHelper ->
            databaseHelper.writableDatabase.delete(
                tableName = QuestPlayTable.TABLE_NAME,
                whereClause = "${QuestPlayTable.Columns.QUEST_ID.removeTableName()} = {id}",
                "id" to id
            )
        }
    }

    /**
     * The quest id is bound as a string argument, not pasted into the SQL.
     */
    private fun selectByQuestId(questId: Int) = RawSql(
        "SELECT * FROM ${QuestPlayTable.TABLE_NAME} WHERE ${QuestPlayTable.Columns.QUEST_ID} = ?",
        listOf(questId.toString())
    )

    /**
     * Column names are stripped of their table name for the write helpers; id is left out, so
     * updates never change it.
     */
    private fun values(questPlay: QuestPlay): Array<Pair<String, Any?>> = with(QuestPlayTable.Columns) {
        arrayOf(
            QUEST_ID.removeTableName() to questPlay.questId,
            TIME_START.removeTableName() to questPlay.timeStart,
            TIME_END.removeTableName() to questPlay.timeEnd,
            PASSWORD.removeTableName() to questPlay.password,
            DIPLOMA.removeTableName() to questPlay.diploma,
            SYNCHRONIZED.removeTableName() to questPlay.synchronized,
            SCORE.removeTableName() to questPlay.score
        )
    }
}
