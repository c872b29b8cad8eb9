/*
 * Builds a SELECT over quest_game by collecting qualified column names, translation joins, filters
 * and sort options into state inherited from BaseSqlBuilder. Each with-method appends to that
 * state and returns this, so calls chain. withName and withDescription pull translated text
 * through a join on quest_game_translation bound to the builder's language. withHasPlayGame adds a
 * computed column, and withAll chains every with-method in the class.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestGameSqlBuilder: BaseSqlBuilder() {

    fun withQuestId(): QuestGameSqlBuilder {
        columns.add("quest_game.quest_id")
        return this
    }

    fun withName(): QuestGameSqlBuilder {

        // Inner join, so a quest_game with no translation row for the current language drops out
        // of the result. The ? is bound to language.
        joins.add(
            InnerJoin(
                "quest_game_translation",
                "quest_game.id",
                "quest_game_translation.quest_game_id",
                Where.SimpleWhere("quest_game_translation.lang = ?", language)
            )
        )
        columns.add("quest_game_translation.name")
        return this
    }

    fun withDescription(): QuestGameSqlBuilder {

        // Builds the same join as withName, so either method alone brings the translation table
        // into the query.
        joins.add(
            InnerJoin(
                "quest_game_translation",
                "quest_game.id",
                "quest_game_translation.quest_game_id",
                Where.SimpleWhere("quest_game_translation.lang = ?", language)
            )
        )
        columns.add("quest_game_translation.description")
        return this
    }

    fun withSequence(): QuestGameSqlBuilder {
        columns.add("quest_game.sequence")
        return this
    }

    fun withPosition(): QuestGameSqlBuilder {
        columns.add("quest_game.latitude")
        columns.add("quest_game.longitude")
        return this
    }

    fun withPhoto(): QuestGameSqlBuilder {
        columns.add("quest_game.photo")
        return this
    }

    fun withBonus(): QuestGameSqlBuilder {
        columns.add("quest_game.bonus")
        return this
    }

    fun withTimeLimit(): QuestGameSqlBuilder {
        columns.add("quest_game.time_limit")
        return this
    }

    fun withRadius(): QuestGameSqlBuilder {
        columns.add("quest_game.radius")
        return this
    }

    fun withDisplayMarker(): QuestGameSqlBuilder {
        columns.add("quest_game.display_marker")
        return this
    }

    fun withArea(): QuestGameSqlBuilder {
        // Adds nothing when questGameAreaEnabled is off, so a caller that reads the area column
        // must check the same setting.
        if(DatabaseApplication.settings.questGameAreaEnabled) columns.add("quest_game.area")
        return this
    }

    fun withScore(): QuestGameSqlBuilder {
        columns.add("quest_game.score")
        return this
    }

    fun withDateAdd(): QuestGameSqlBuilder {
        columns.add("quest_game.date_add")
        return this
    }

    fun withDateModify(): QuestGameSqlBuilder {
        columns.add("quest_game.date_modify")
        return this
    }

    fun withHasPlayGame(): QuestGameSqlBuilder {
        // Correlated subquery: for each quest_game row it counts the quest_play_game rows pointing
        // at it. So has_quest_play_game is 0 for an unplayed game and, for example, 2 with two
        // play rows, rather than a true/false flag.
        val sql = "(SELECT COUNT(*) FROM quest_play_game WHERE quest_play_game.quest_game_id = quest_game.id) as has_quest_play_game"
        columns.add(sql)
        return this
    }



    fun filterByQuestId(filterOptionProvider: (String) -> FilterOption): QuestGameSqlBuilder {
        // The provider is passed on unevaluated, together with the qualified column name.
        filterCreator.addToFilter("quest_game.quest_id", filterOptionProvider)
        return this
    }

    fun sortBySequence(sortOptionProvider: (String) -> SortOption): QuestGameSqlBuilder {
        // Unlike the filter, the provider is called right away with the qualified column name, and
        // the SortOption it returns is what gets stored.
        sortCreator.addToSorter(sortOptionProvider("quest_game.sequence"))
        return this
    }


    override val tableName = "quest_game"

    override fun idColumn() = "quest_game.id"


    fun withAll() = this.apply {
        withQuestId()
        withName()
        withDescription()
        withSequence()
        withPosition()
        withPhoto()
        withBonus()
        withTimeLimit()
        withRadius()
        withDisplayMarker()
        withArea()
        withScore()
        withDateAdd()
        withDateModify()
        withHasPlayGame()
    }
}
