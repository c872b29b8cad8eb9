package pl.norririo.framework.treespot_quest_framework.repository

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Reads quest tasks; questTaskConverter decides how rows become tasks (quest or quiz scoring).
 */
class QuestTaskRepository(questTaskConverter: QuestTaskConverter) :
    Repository<QuestTask>(questTaskConverter, QuestDatabaseManager) {

    /**
     * Each emitted builder becomes SQL, is logged, and is run into a list of tasks.
     */
    val questTaskListCreator = BiRxRelay<SqlBuilder, List<QuestTask>> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItems(it) }
    }

    val questTaskCreator = BiRxRelay<SqlBuilder, QuestTask> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItem(it) }
    }
}
