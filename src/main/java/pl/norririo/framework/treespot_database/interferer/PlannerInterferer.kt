/*
 * Runs once the database structure is created. It reads the planner's structure file from the
 * assets, parses it, and gives the parsed structure to the creator to save.
 */
package pl.norririo.framework.treespot_database.interferer

import pl.norririo.framework.core.read.AssetsReader
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.read.TreespotParser
import pl.norririo.framework.core_database.updater.DatabaseFetchResult

/**
 * Adds the planner's table, which only the app writes, from its structure asset.
 */
object PlannerInterferer : DatabaseInterferer(DatabaseInterferer.Type.AFTER_STRUCTURE_CREATED, "planner_interferer_tag") {

    const val PLANNER_STRUCTURE_FILE_NAME = "planner_structure.json"

    override fun doInterfer(creator: DatabaseCreator) {
        val structure = AssetsReader(DatabaseApplication.application.assets).read(PLANNER_STRUCTURE_FILE_NAME)
        val result = TreespotParser.parseToStructure(structure)
        // Any other parse result is ignored: saveStructure is not called and nothing is reported.
        if (result is DatabaseFetchResult.SctructureFetchSuccess) {
            creator.saveStructure(result.structure)
        }
    }
}
