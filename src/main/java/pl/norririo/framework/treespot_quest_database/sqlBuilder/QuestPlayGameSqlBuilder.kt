/*
 * Builds a SELECT over quest_play_game rows through chaining column methods, each of which appends
 * a qualified column and returns this, plus a filter on quest_id. No joins are added, so every
 * selected column comes from quest_play_game itself.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class QuestPlayGameSqlBuilder: BaseSqlBuilder() {

    fun withQuestId(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.quest_id")
        return this
    }

    fun withQuestGameId(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.quest_game_id")
        return this
    }

    fun withSolvedTasks(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.tasks_solved")
        return this
    }

    fun withTimeStart(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.time_start")
        return this
    }

    fun withTasksSkipped(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.tasks_skipped")
        return this
    }

    fun withMarkerShown(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.marker_shown")
        return this
    }

    fun withScoreGame(): QuestPlayGameSqlBuilder {
        columns.add("quest_play_game.score_game")
        return this
    }


    fun filterByQuestId(filterOptionProvider: (String) -> FilterOption): QuestPlayGameSqlBuilder {
        // The provider goes to filterCreator unevaluated along with the qualified column, the same
        // pattern as QuestGameSqlBuilder.filterByQuestId.
        filterCreator.addToFilter("quest_play_game.quest_id", filterOptionProvider)
        return this
    }


    /**
     * Must match the table prefix in every column string above, because those strings are written
     * out in full rather than built from this value.
     */
    override val tableName = "quest_play_game"

    override fun idColumn() = "quest_play_game.id"


    /**
     * Selects quest id, game id, solved tasks and start time, which tells a started game from one
     * not started yet. Skipped tasks, marker and game score need their own calls.
     */
    fun withAll() = this.apply {
        withQuestId()
        withQuestGameId()
        withSolvedTasks()
        withTimeStart()
    }
}
