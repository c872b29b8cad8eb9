/*
 * Builds a SELECT over quest_play rows using chainable column methods. withAll selects all five
 * columns, and filterByFinished narrows the rows to those with a nonzero end time.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class QuestPlaySqlBuilder: BaseSqlBuilder() {


    fun withQuestId(): QuestPlaySqlBuilder {
        columns.add("quest_play.quest_id")
        return this
    }

    fun withTimeStart(): QuestPlaySqlBuilder {
        columns.add("quest_play.time_start")
        return this
    }

    fun withTimeEnd(): QuestPlaySqlBuilder {
        columns.add("quest_play.time_end")
        return this
    }

    fun withPassword(): QuestPlaySqlBuilder {
        columns.add("quest_play.password")
        return this
    }

    fun withScore(): QuestPlaySqlBuilder {
        columns.add("quest_play.score")
        return this
    }


    fun filterByFinished(): QuestPlaySqlBuilder {
        // Builds the option directly rather than through a provider. It keeps rows whose time_end
        // is not 0, so a play with time_end 0 is excluded.
        filterCreator.addToFilter(FilterOption.NEQ("quest_play.time_end", 0))
        return this
    }



    override val tableName = "quest_play"

    override fun idColumn() = "quest_play.id"


    fun withAll() = this.apply {
        withQuestId()
        withTimeStart()
        withTimeEnd()
        withPassword()
        withScore()
    }
}
