/*
 * Checks the query builders against a real database filled the way the app fills it. Before each
 * test the local server gets a dump of category, item and multimedia tables,
 * TreespotDatabaseManager creates a database and fetches into it, and the language is set to
 * Polish. Each query is built with buildSql, run raw, and read through RowConverter into
 * "id|value|value" strings, so whole rows compare at once. After each test the database is closed
 * and the default Locale saved at construction is put back, so a language set here does not carry
 * over to other tests.
 */
package pl.norririo.framework.treespot_database.sqlBuilder

import android.database.Cursor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.extensions.getNullableString
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import server.LocalServerRule
import server.table
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SqlBuildersTest {

    @get:Rule
    val server = LocalServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Captured when the test instance is built, before fillFromServer sets the language.
     */
    private val defaultLocale = Locale.getDefault()

    /** Reads a row's id and three of the converter's columns, "" where the query lacks one. */
    private class Row(val id: Int) {
        val values = mutableListOf<String>()
        // For example "1|Rynek|Brukowany", or "2|Klasztor|" when the last value is empty.
        override fun toString() = (listOf(id.toString()) + values).joinToString("|")
    }

    /**
     * Reads the named columns in the order given; the converter's columns are exactly these names.
     */
    private class RowConverter(private vararg val names: String) : ConverterImpl<Row>() {
        override fun getColumns() = names.toMutableList()
        override fun createInstance(id: Int) = Row(id)
        override fun convert(cursor: Cursor, entity: Row): Int {
            names.indices.forEach { index -> entity.values.add(executeIfIndexValid(index) { cursor.getNullableString(it) } ?: "") }
            return names.size
        }
    }

    /**
     * Builds the builder's SQL and arguments, runs the raw query on the readable database and
     * turns every row of the cursor into its string form.
     */
    private fun SqlBuilder.rows(vararg columns: String): List<String> {
        val rawSql = buildSql()
        val cursor = TreespotDatabaseManager.currentDatabase.useDatabase { it.readableDatabase.rawQuery(rawSql.sql, rawSql.args.toTypedArray()) }
        return RowConverter(*columns).convertList(cursor).map { it.toString() }
    }

    @Before
    fun fillFromServer() {
        // updateDatabase reads the modification time and the dump from these files, and its result
        // must be DataFetchSuccess.
        server.write("modified_at.json", mapOf("lastModifiedDatabaseTime" to 1))
        server.write("database_38.json", listOf(
            table("category", "id,parent_id,type,sequence",
                listOf(1, null, "PLACE", 2), listOf(2, 1, "PLACE", 1), listOf(3, null, "PLACE", 1), listOf(4, null, "TRIP", 3)),
            table("category_translation", "category_id,lang,name",
                listOf(1, "pl", "Zabytki"), listOf(1, "en", "Monuments"), listOf(2, "pl", "Kościoły"),
                listOf(3, "pl", "Muzea"), listOf(3, "en", "Museums"), listOf(4, "pl", "Trasy")),
            table("item", "id,type,category_id,weight,city",
                listOf(1, "PLACE", 1, 5, "Stary Sącz"), listOf(2, "PLACE", 2, 9, "Stary Sącz"),
                listOf(3, "PLACE", 3, 1, "Barcice"), listOf(4, "EVENT", 1, 0, "Stary Sącz"), listOf(5, "EVENT", 1, 0, "Stary Sącz")),
            table("item_translation", "item_id,lang,name,description",
                listOf(1, "pl", "Rynek", "Brukowany"), listOf(1, "en", "Market Square", "Cobbled"), listOf(2, "pl", "Klasztor", ""),
                listOf(3, "pl", "Muzeum", ""), listOf(3, "en", "Museum", ""), listOf(4, "pl", "Festiwal", ""), listOf(5, "pl", "Jarmark", "")),
            table("item_category", "item_id,category_id", listOf(1, 1), listOf(2, 1), listOf(2, 2), listOf(3, 3)),
            table("multimedia", "id,item_id,type,author,ordinary",
                listOf(10, 1, "PHOTO", "Jan", 2), listOf(11, 1, "SOUND", "Anna", 1), listOf(12, 1, "SOUND", "Anna", 3), listOf(13, 2, "PHOTO", "Jan", 1)),
            table("multimedia_translation", "multimedia_id,lang,title", listOf(11, "pl", "Rynek"), listOf(10, "pl", "Latem"))
        ))
        TreespotDatabaseManager.createDatabase()
        assertEquals(DatabaseFetchResult.DataFetchSuccess, TreespotDatabaseManager.updateDatabase())
        // The dump holds both pl and en translations; the language set here picks which ones the
        // queries return.
        LanguageManager(app).setLanguage(app, "pl")
    }

    @After
    fun closeDatabaseAndRestoreLocale() {
        TreespotDatabaseManager.currentDatabase.close()
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun itemQueriesReturnTheItemsTheyFilterForInTheCurrentLanguage() {
        // The place list's query, heaviest first.
        val places = { ItemSqlBuilder().withSimple().withCity().filterByType { FilterOption.EQ(it, "PLACE") }.sortByWeight { SortOption.DESC(it) } }
        // PLACE items by weight descending are 2 (9), 1 (5) and 3 (1); withSimple and withCity
        // select no description, so that value reads "".
        assertEquals(listOf("2|Klasztor|Stary Sącz|", "1|Rynek|Stary Sącz|", "3|Muzeum|Barcice|"),
            places().rows("item_translation.name", "item.city", "item_translation.description"))
        // Only items 1 and 2 are linked to category 1 in item_category; items 4 and 5 have main
        // category 1 but no link, and they are events.
        assertEquals(listOf("1|Rynek|Brukowany", "2|Klasztor|"),
            ItemSqlBuilder().withAllForItem().filterByAnyCategoryId { FilterOption.EQ(it, 1) }.filterByType { FilterOption.EQ(it, "PLACE") }
                .rows("item_translation.name", "item_translation.description").sorted())
        // The main category is item.category_id whatever the type, which gives items 1, 4 and 5
        // but not 2, which is only linked to category 1.
        assertEquals(listOf("1|Rynek", "4|Festiwal", "5|Jarmark"),
            ItemSqlBuilder().withSimple().filterByMainCategoryId { FilterOption.EQ(it, 1) }.rows("item_translation.name").sorted())

        // In English only the items translated into it are found.
        LanguageManager(app).setLanguage(app, "en")
        // Item 2 has no English translation, so only 1 (weight 5) and 3 (weight 1) remain.
        assertEquals(listOf("1|Market Square", "3|Museum"), places().rows("item_translation.name"))
    }

    @Test
    fun categoryAndMultimediaQueriesReturnTheRowsTheyFilterFor() {
        // The top-level place categories are 1 (sequence 2) and 3 (sequence 1); category 2 has a
        // parent and 4 is a trip.
        val topPlaces = CategorySqlBuilder().withName().filterByType { FilterOption.EQ(it, "PLACE") }
            .filterByParentId { FilterOption.ISNULL(it) }.sortBySequence { SortOption.ASC(it) }
        assertEquals(listOf("3|Muzea", "1|Zabytki"), topPlaces.rows("category_translation.name"))

        // Item 1's multimedia by ordinary ascending are 11 (1), 10 (2) and 12 (3); 12 has no
        // translation row.
        val itemMultimedia = MultimediaSqlBuilder().withType().withItemId().withAuthor().withTitle().sortByOrdinary { SortOption.ASC(it) }
        // The item filter goes straight to the filter creator by column name.
        itemMultimedia.filterCreator.addToFilter(FilterOption.EQ("multimedia.item_id", 1))
        // Multimedia without a title in the language are kept, with none.
        assertEquals(listOf("11|SOUND|Anna|Rynek", "10|PHOTO|Jan|Latem", "12|SOUND|Anna|"),
            itemMultimedia.rows("multimedia.type", "multimedia.author", "multimedia_translation.title"))
    }
}
