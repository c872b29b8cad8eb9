package pl.norririo.framework.core_database.main

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import pl.norririo.framework.core.read.AssetsReader
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.read.DatabaseStructure
import pl.norririo.framework.core_database.read.TreespotParser
import pl.norririo.framework.core_database.updater.DatabaseFetchResult
import pl.norririo.framework.core_database.updater.models.UpdateModel

/**
 * Opens the configured database, making it from the assets on first use: the structure's tables,
 * then the interferers, then the starting rows. onCreated runs each time the database is made.
 */
class TreespotDatabaseHelper(
    context: Context,
    private val configuration: DatabaseConfiguration,
    private val onCreated: () -> Unit
) : SQLiteOpenHelper(context, configuration.databaseName, null, configuration.databaseVersion) {

    private val reader = AssetsReader(context.assets)

    /**
     * Runs block with this helper; one thread at a time.
     */
    @Synchronized
    fun <T> useDatabase(block: (TreespotDatabaseHelper) -> T): T = block(this)

    override fun onCreate(db: SQLiteDatabase) {
        val creator = DatabaseCreator(db)
        creator.saveStructure(readStructure())
        configuration.interferers
            .filter { it.type == DatabaseInterferer.Type.AFTER_STRUCTURE_CREATED }
            .forEach { it.doInterfer(creator) }
        val startingRows = reader.read(configuration.databaseConfigurationAssetName)
        creator.saveData(Gson().fromJson(startingRows, Array<UpdateModel>::class.java).toList())
        onCreated()
    }

    /**
     * Makes the structure's tables again, empty; tables that interferers added keep their rows.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        readStructure().tables.keys.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
        onCreate(db)
    }

    private fun readStructure(): DatabaseStructure {
        val result = TreespotParser.parseToStructure(reader.read(configuration.databaseStructureAssetName))
        if (result is DatabaseFetchResult.Failure) throw result.error
        return (result as DatabaseFetchResult.SctructureFetchSuccess).structure
    }
}
