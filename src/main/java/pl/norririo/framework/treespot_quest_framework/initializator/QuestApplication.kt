/*
 * Sets up the quest module's database. initialize wraps the application and database
 * configurations from a QuestInitializator into a DatabaseManagerInitializator and hands it to
 * QuestDatabaseManager. It returns this same singleton, so calls can be chained.
 */
package pl.norririo.framework.treespot_quest_framework.initializator

import pl.norririo.framework.core.configuration.ModulesInitializator
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.treespot_quest_database.QuestDatabaseManager

object QuestApplication : ModulesInitializator<QuestInitializator> {

    override fun initialize(initializator: QuestInitializator): ModulesInitializator<QuestInitializator> {
        val databaseInitializator = DatabaseManagerInitializator(initializator.app, initializator.configurations)
        QuestDatabaseManager.initialize(databaseInitializator)
        return this
    }
}
