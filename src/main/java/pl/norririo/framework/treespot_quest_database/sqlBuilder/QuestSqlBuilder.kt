/*
 * Builds a SELECT over quest with chainable methods, each of which appends columns or joins and
 * returns this. Name, description and password come from quest_translation through an inner join
 * bound to the builder's language; the other columns are read from quest directly. The creator
 * column and its filter are both skipped when
 * DatabaseApplication.settings.questCreatedByUserIdEnabled is off. joinWithQuestPlay links each
 * quest to its quest_play rows.
 */
package pl.norririo.framework.treespot_quest_database.sqlBuilder

import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.sqlBuilderSystem.BaseSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

class QuestSqlBuilder: BaseSqlBuilder() {

    fun withName(): QuestSqlBuilder {

        // Inner join: a quest with no translation row for the current language drops out, so
        // adding withName can shrink the result.
        joins.add(
            InnerJoin(
                "quest_translation",
                "quest.id",
                "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        columns.add("quest_translation.name")
        return this
    }

    fun withDescription(): QuestSqlBuilder {

        // Same join as withName and withPassword, so any one of the three brings quest_translation
        // into the query.
        joins.add(
            InnerJoin(
                "quest_translation",
                "quest.id",
                "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        columns.add("quest_translation.description")
        return this
    }

    fun withPassword(): QuestSqlBuilder {

        joins.add(
            InnerJoin(
                "quest_translation",
                "quest.id",
                "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)
            )
        )
        // The password column is read from the translation table, not from quest itself.
        columns.add("quest_translation.password")
        return this
    }

    fun withPhoto(): QuestSqlBuilder {
        columns.add("quest.photo")
        return this
    }

    fun withBonus(): QuestSqlBuilder {
        columns.add("quest.bonus")
        return this
    }

    fun withOnline(): QuestSqlBuilder {
        columns.add("quest.online")
        return this
    }

    fun withPosition(): QuestSqlBuilder {
        columns.add("quest.latitude")
        columns.add("quest.longitude")
        return this
    }

    fun withDistance(): QuestSqlBuilder {
        columns.add("quest.distance")
        return this
    }

    fun withDuration(): QuestSqlBuilder {
        columns.add("quest.duration")
        return this
    }

    fun withDatePublish(): QuestSqlBuilder {
        columns.add("quest.date_publish")
        return this
    }

    fun withDateExpire(): QuestSqlBuilder {
        columns.add("quest.date_expire")
        return this
    }

    fun withDateFinish(): QuestSqlBuilder {
        columns.add("quest.date_finish")
        return this
    }

    fun withDateModify(): QuestSqlBuilder {
        columns.add("quest.date_modify")
        return this
    }

    fun withCreatedByUserId(): QuestSqlBuilder {
        // Skipped when the setting is off. The builder is returned unchanged either way, so chains
        // keep working.
        if(DatabaseApplication.settings.questCreatedByUserIdEnabled) columns.add("quest.created_by_user_id")
        return this
    }


    fun joinWithQuestPlay(): QuestSqlBuilder {
        // Left outer join: a quest with no quest_play row is kept, with null quest_play columns,
        // while a quest with two play rows appears twice.
        joins.add(LeftOuterJoin("quest_play", "quest_play.quest_id", "quest.id"))
        return this
    }

    fun filterByCreatedUserId(filterOptionProvider: (String) -> FilterOption): QuestSqlBuilder {
        // With the setting off the filter is dropped as well, so the query returns quests of every
        // creator rather than none.
        if(DatabaseApplication.settings.questCreatedByUserIdEnabled) filterCreator.addToFilter("quest.created_by_user_id", filterOptionProvider)
        return this
    }


    override val tableName = "quest"

    override fun idColumn() = "quest.id"


    /**
     * withBonus is not called here and must be added separately.
     */
    fun withAll() = this.apply {
        withName()
        withDescription()
        withPassword()
        withPhoto()
        withOnline()
        withPosition()
        withDistance()
        withDuration()
        withDatePublish()
        withDateExpire()
        withDateFinish()
        withDateModify()
        withCreatedByUserId()
    }
}
