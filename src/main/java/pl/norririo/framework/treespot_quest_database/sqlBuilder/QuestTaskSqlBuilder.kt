/*
 * Builds a SELECT over quest_task rows in chainable style, with a filter on quest_game_id and a
 * sort on sequence, which together select one game's tasks in sequence order. Task text comes from
 * quest_task_translation, bound to the builder's language.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestTaskSqlBuilder: BaseSqlBuilder() {

    fun withQuestGameId(): QuestTaskSqlBuilder {
        columns.add("quest_task.quest_game_id")
        return this
    }

    fun withText(): QuestTaskSqlBuilder {

        // This is a left outer join, whereas the sibling builders use inner joins for
        // translations. So it does not by itself remove a task that lacks a translation row.
        joins.add(
            LeftOuterJoin(
                "quest_task_translation",
                "quest_task.id",
                "quest_task_translation.quest_task_id",
                Where.SimpleWhere("quest_task_translation.lang = ?", language)
            )
        )
        columns.add("quest_task_translation.text")
        return this
    }

    fun withSequence(): QuestTaskSqlBuilder {
        columns.add("quest_task.sequence")
        return this
    }

    fun withType(): QuestTaskSqlBuilder {
        columns.add("quest_task.type")
        return this
    }

    fun withAttachment(): QuestTaskSqlBuilder {
        columns.add("quest_task.attachment")
        return this
    }

    fun withData(): QuestTaskSqlBuilder {
        columns.add("quest_task.data")
        return this
    }

    fun withScore(): QuestTaskSqlBuilder {
        columns.add("quest_task.score")
        return this
    }

    fun withRequired(): QuestTaskSqlBuilder {
        columns.add("quest_task.required")
        return this
    }

    fun withDateAdd(): QuestTaskSqlBuilder {
        columns.add("quest_task.date_add")
        return this
    }

    fun withDateModify(): QuestTaskSqlBuilder {
        columns.add("quest_task.date_modify")
        return this
    }


    fun filterByQuestGameId(filterOptionProvider: (String) -> FilterOption): QuestTaskSqlBuilder {
        // The provider is handed on unevaluated with the qualified column name, as in the other
        // builders' filters.
        filterCreator.addToFilter("quest_task.quest_game_id", filterOptionProvider)
        return this
    }

    fun sortBySequence(sortOptionProvider: (String) -> SortOption): QuestTaskSqlBuilder {
        // The provider is called immediately with quest_task.sequence, and the SortOption it
        // returns is what gets stored, as in QuestGameSqlBuilder.sortBySequence.
        sortCreator.addToSorter(sortOptionProvider("quest_task.sequence"))
        return this
    }

    override val tableName = "quest_task"

    /**
     * idColumn and every column string carry the quest_task prefix, so they stay unambiguous next
     * to the joined translation table's columns.
     */
    override fun idColumn() = "quest_task.id"


    fun withAll() = this.apply {
        withQuestGameId()
        withText()
        withSequence()
        withType()
        withAttachment()
        withData()
        withScore()
        withRequired()
        withDateAdd()
        withDateModify()
    }
}
