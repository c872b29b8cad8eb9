package pl.norririo.framework.core_database.main

import android.content.Context
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator

/**
 * Works on a database while it is made, at the moment its type names.
 */
abstract class DatabaseInterferer(val type: Type, val tag: String) {

    abstract fun doInterfer(creator: DatabaseCreator)

    enum class Type {
        /**
         * After the tables of the structure asset exist, before the starting rows are saved.
         */
        AFTER_STRUCTURE_CREATED
    }

    companion object Memory {
        /**
         * The application, set when a database manager is initialized.
         */
        lateinit var context: Context
    }
}
