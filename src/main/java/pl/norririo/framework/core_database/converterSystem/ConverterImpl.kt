package pl.norririo.framework.core_database.converterSystem

import android.database.Cursor
import pl.norririo.framework.core_database.extensions.removeIfAlias
import pl.norririo.framework.core_database.extensions.removeTableName

/**
 * Reads the columns that getColumns names, where the query selected them: indexes holds, in
 * getColumns order, each one's index in the cursor, or -1 when the query did not select it. Columns
 * are found by the name the cursor gives them (without table), so one query must not select two
 * columns of one name for the same converter. The id comes from the "id" column.
 */
abstract class ConverterImpl<T> : Converter<T> {

    var indexes: List<Int> = emptyList()

    /**
     * getColumns, asked once.
     */
    @get:JvmName("getColumnList")
    val columns: MutableList<String> by lazy { getColumns() }

    abstract fun getColumns(): MutableList<String>

    /**
     * Fills entity from the cursor's current row; returns the number of columns read.
     */
    abstract fun convert(cursor: Cursor, entity: T): Int

    abstract fun createInstance(id: Int): T

    /**
     * Runs block with the cursor index of the index-th column, if the query selected it.
     */
    fun <R> executeIfIndexValid(index: Int, block: (Int) -> R): R? =
        indexes[index].takeIf { it != -1 }?.let(block)

    fun prepareIndexes(cursor: Cursor, names: List<String>): List<Int> =
        names.map { cursor.columnNames.indexOf(it) }

    fun getIdIndex(cursor: Cursor): Int = cursor.columnNames.indexOf(ID_COLUMN)

    /**
     * Throws NoSuchElementException when there is no row.
     */
    override fun convertSingle(cursor: Cursor): T = cursor.use {
        if (!it.moveToFirst()) throw NoSuchElementException("The query returned no row")
        prepareIndexes(it)
        readRow(it)
    }

    override fun convertList(cursor: Cursor): List<T> = cursor.use {
        prepareIndexes(it)
        val entities = mutableListOf<T>()
        while (it.moveToNext()) entities.add(readRow(it))
        entities
    }

    private fun prepareIndexes(cursor: Cursor) {
        indexes = prepareIndexes(cursor, columns.map { it.removeTableName().removeIfAlias() })
    }

    private fun readRow(cursor: Cursor): T {
        val id = getIdIndex(cursor).takeIf { it != -1 }?.let { cursor.getInt(it) } ?: -1
        return createInstance(id).also { convert(cursor, it) }
    }

    companion object {
        private const val ID_COLUMN = "id"
    }
}
