/*
 * Turns SqlBuilder queries into QuestLevel objects on the quest database through two relays, one
 * for lists and one for single levels.
 */
package pl.norririo.framework.treespot_quest_framework.repository

import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager
import pl.norririo.framework.treespot_quest_framework.converter.QuestLevelConverter
import pl.norririo.framework.treespot_quest_framework.entities.QuestLevel
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Reads the player levels of the quest database.
 */
class QuestLevelRepository : Repository<QuestLevel>(QuestLevelConverter(), QuestDatabaseManager) {

    /**
     * Each builder pushed in becomes SQL, is logged and then run; flatMapSingle emits each result
     * when its query ends, which need not be the order the builders came in.
     */
    val questLevelListCreator = BiRxRelay<SqlBuilder, List<QuestLevel>> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItems(it) }
    }

    /**
     * Same path, but each query's result is converted into one level.
     */
    val questLevelCreator = BiRxRelay<SqlBuilder, QuestLevel> {
        it.map { it.buildSql() }
                .doOnNext(logRawSql)
                .flatMapSingle { getAndConvertItem(it) }
    }
}
