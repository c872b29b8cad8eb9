/*
 * Builds a SELECT over quest_level in the chainable style of the other quest builders, returning
 * the minimum value and the name translated into the builder's language. withAll selects both.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestLevelSqlBuilder: BaseSqlBuilder() {


    fun withMinValue(): QuestLevelSqlBuilder {
        columns.add("quest_level.min_value")
        return this
    }

    fun withName(): QuestLevelSqlBuilder {

        // Inner join: a level with no translation row for the current language is left out of the
        // result.
        joins.add(
            InnerJoin(
                "quest_level_translation",
                "quest_level.id",
                "quest_level_translation.quest_level_id",
                Where.SimpleWhere("quest_level_translation.lang = ?", language)
            )
        )
        columns.add("quest_level_translation.name")
        return this
    }


    override val tableName = "quest_level"

    override fun idColumn() = "quest_level.id"


    fun withAll() = this.apply {
        withMinValue()
        withName()
    }
}
