/*
 * Registered to run after the database structure is created, and adds the quest play tables. It
 * reads a JSON asset through the application's AssetManager, parses it with TreespotParser and
 * passes the resulting structure to the creator.
 */
package pl.norririo.framework.treespot_quest_database.interferer

import pl.norririo.framework.core.read.AssetsReader
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.databaseCreator.DatabaseCreator
import pl.norririo.framework.core_database.main.DatabaseInterferer
import pl.norririo.framework.core_database.read.TreespotParser
import pl.norririo.framework.core_database.updater.DatabaseFetchResult

object QuestPlayInterferer: DatabaseInterferer(DatabaseInterferer.Type.AFTER_STRUCTURE_CREATED, "quest_play_interferer_tag"
) {

    const val QUEST_SQL_FILE_NAME = "quest_play_structure.json"

    override fun doInterfer(creator: DatabaseCreator) {
        val reader = AssetsReader(DatabaseApplication.application.assets)
        val questSqlString = reader.read(QUEST_SQL_FILE_NAME)
        val result = TreespotParser.parseToStructure(questSqlString)

        // Any other parse result is dropped without an error, so the quest play structure is
        // simply not saved.
        if(result is DatabaseFetchResult.SctructureFetchSuccess) {
            creator.saveStructure(result.structure)
        }

    }


}
