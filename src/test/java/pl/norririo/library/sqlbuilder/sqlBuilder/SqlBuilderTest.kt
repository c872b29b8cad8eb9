/*
 * Builds queries with a SqlBuilder subclass shaped like the quest database's builders, and runs
 * them on an in-memory SQLite database. Each check looks at both the SQL text and the rows
 * returned. Joins and columns go into the builder's lists, sorting through sortCreator and
 * conditions through filterCreator. buildSql gathers them into a RawSql whose argument list keeps
 * every value out of the SQL text, with the join values first. copyTo hands one builder's setup to
 * another, so filters can be added to the copy alone.
 */
package pl.norririo.library.sqlbuilder.sqlBuilder

import android.database.sqlite.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.LeftOuterJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

@RunWith(RobolectricTestRunner::class)
class SqlBuilderTest {

    /** Built the way the quest database's builders are. */
    private class QuestBuilder(private val language: String) : SqlBuilder() {
        override val tableName = "quest"
        override fun idColumn() = "quest.id"

        /**
         * Adds an inner join whose ON condition carries the language as a bound argument, plus the
         * name column. Calling it twice must still produce one join and one column.
         */
        fun withName() = apply {
            joins.add(InnerJoin("quest_translation", "quest.id", "quest_translation.quest_id",
                Where.SimpleWhere("quest_translation.lang = ?", language)))
            columns.add("quest_translation.name")
        }

        fun withDistance() = apply { columns.add("quest.distance") }

        fun joinWithQuestPlay() = apply { joins.add(LeftOuterJoin("quest_play", "quest_play.quest_id", "quest.id")) }
    }

    /**
     * Quest 3 has only a Polish name, so the English inner join drops it; quest 2 has no Polish
     * name.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE quest (id INTEGER PRIMARY KEY, distance REAL)")
        execSQL("CREATE TABLE quest_translation (quest_id INTEGER, lang TEXT, name TEXT)")
        execSQL("CREATE TABLE quest_play (id INTEGER PRIMARY KEY, quest_id INTEGER, time_start INTEGER, time_end INTEGER)")
        execSQL("INSERT INTO quest VALUES (1, 5.0), (2, 3.0), (3, 9.0)")
        execSQL("INSERT INTO quest_translation VALUES (1, 'en', 'A'), (1, 'pl', 'A-pl'), (2, 'en', 'B'), (3, 'pl', 'C-pl')")
        // Quest 1 is started, quest 2 finished, quest 3 never played.
        execSQL("INSERT INTO quest_play VALUES (1, 1, 10, 0), (2, 2, 10, 20)")
    }

    @After
    fun close() = db.close()

    /**
     * Runs the SQL with its arguments bound and collects the name column until the cursor is
     * exhausted; use closes the cursor.
     */
    private fun names(rawSql: RawSql): List<String> =
        db.rawQuery(rawSql.sql, rawSql.args.toTypedArray()).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("name")) else null }.toList()
        }

    @Test
    fun columnsJoinsAndSortMakeOneQueryWithItsValuesApart() {
        val builder = QuestBuilder("en").withName().withDistance().withName().joinWithQuestPlay()
        builder.sortCreator.addToSorter(SortOption.DESC("quest.distance"))

        val rawSql = builder.buildSql()

        // The join added twice is made once; the language is an argument, not part of the SQL.
        assertEquals("SELECT quest.id, quest_translation.name, quest.distance FROM quest " +
                "INNER JOIN quest_translation ON quest.id = quest_translation.quest_id AND quest_translation.lang = ? " +
                "LEFT OUTER JOIN quest_play ON quest_play.quest_id = quest.id ORDER BY quest.distance DESC", rawSql.sql)
        assertEquals(listOf("en"), rawSql.args)
        // Sorted by distance descending, quest 3 (9.0) is removed by the English join. That leaves
        // quest 1 (5.0, A), then quest 2 (3.0, B).
        assertEquals(listOf("A", "B"), names(rawSql))
    }

    @Test
    fun filtersAddConditionsWhoseValuesFollowTheJoinsOnes() {
        val base = QuestBuilder("en").withName().joinWithQuestPlay()

        // Started: a start time and no end time (QuestStatusDialog's filter), on a copy.
        val started = QuestBuilder("en").apply { base.copyTo(this) }
        started.filterCreator.addToFilter(FilterOption.NEQ("quest_play.time_start", 0)
            .addAnd(FilterOption.EQ("quest_play.time_end", 0)))
        val startedSql = started.buildSql()
        // The last quest.id in the SQL ends the left join's ON clause, so what follows is only the
        // WHERE clause. No ORDER BY appears without a sort option.
        assertEquals(" WHERE (quest_play.time_start != ? AND quest_play.time_end = ?)", startedSql.sql.substringAfterLast("quest.id"))
        // Values come out as strings: the join's language first, then the filter values in the
        // order they were added.
        assertEquals(listOf("en", "0", "0"), startedSql.args)
        assertEquals(listOf("A"), names(startedSql))
        // The copied-from builder keeps no filter.
        assertEquals(listOf("A", "B"), names(base.buildSql()))

        val neverPlayed = QuestBuilder("pl").withName().joinWithQuestPlay()
        // Quest 3 has no quest_play row, so the left join leaves time_start null. Quest 1 has a
        // play, and quest 2 has no Polish name.
        neverPlayed.filterCreator.addToFilter("quest_play.time_start") { FilterOption.ISNULL(it) }
        assertEquals(listOf("C-pl"), names(neverPlayed.buildSql()))

        val byId = QuestBuilder("en").withName().filterById { FilterOption.GT(it, 1) }
        byId.filterCreator.addToFilter(FilterOption.LT("quest.distance", 4))
        assertEquals(listOf("en", "1", "4"), byId.buildSql().args)
        // Of the quests with id above 1, only quest 2 has an English name, and its distance 3.0 is
        // below 4. Calling buildSql twice gives the same arguments.
        assertEquals(listOf("B"), names(byId.buildSql()))

        // A value is never read as SQL.
        val quoted = QuestBuilder("en").withName()
        quoted.filterCreator.addToFilter(FilterOption.EQ("quest_translation.name", "x' OR '1'='1"))
        // The whole string is bound as one value, so it matches no name and no rows come back.
        assertEquals(emptyList<String>(), names(quoted.buildSql()))
    }
}
