/*
 * Builds the queries that load a quest element's children: the games of a quest, or the tasks of a
 * quest game. Each selects all columns, keeps rows whose parent id equals the given id, and sorts
 * them ascending by sequence.
 */
package pl.norririo.framework.treespot_quest_framework.questConnections

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestGameSqlBuilder
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestTaskSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption

sealed class ConnectedQuest {

    /**
     * The id is a quest id for GamesInQuest and a quest game id for TasksInQuestGame.
     */
    abstract fun getSqlBuilder(id: Int): BaseSqlBuilder

    class GamesInQuest : ConnectedQuest() {
        override fun getSqlBuilder(questId: Int) = QuestGameSqlBuilder().withAll()
                .filterByQuestId { FilterOption.EQ(it, questId) }
                .sortBySequence { SortOption.ASC(it) }
    }

    class TasksInQuestGame : ConnectedQuest() {

        override fun getSqlBuilder(questGameId: Int) = QuestTaskSqlBuilder().withAll()
                .filterByQuestGameId { FilterOption.EQ(it, questGameId) }
                .sortBySequence { SortOption.ASC(it) }
    }
}
