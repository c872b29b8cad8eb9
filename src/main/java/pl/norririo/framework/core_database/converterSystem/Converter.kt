package pl.norririo.framework.core_database.converterSystem

import android.database.Cursor

/**
 * Turns query results into entities; both functions close the cursor.
 */
interface Converter<T> {

    /**
     * The first row's entity.
     */
    fun convertSingle(cursor: Cursor): T

    fun convertList(cursor: Cursor): List<T>
}
