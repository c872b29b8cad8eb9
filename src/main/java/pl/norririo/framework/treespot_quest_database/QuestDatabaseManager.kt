/*
 * Connects the quest tables to the shared update flow of AbstractDatabaseManager. Both fetch
 * methods build a QuestUpdateApi from the Retrofit instance they are given and return Calls that
 * have not been executed yet, while compareTime and saveUpdateTime read and write the quest
 * timestamp held in memory.
 */
package pl.norririo.framework.treespot_quest_database

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.updater.models.UpdateModel
import pl.norririo.framework.core_database.updater.models.UpdateTimeModel
import pl.norririo.framework.treespot_quest_database.network.QuestUpdateApi
import retrofit2.Call
import retrofit2.Retrofit

object QuestDatabaseManager: AbstractDatabaseManager() {

    override fun fetchUpdateTime(retrofit: Retrofit): Call<UpdateTimeModel> {
        return retrofit.create(QuestUpdateApi::class.java).fetchLastUpdateTime()
    }

    override fun fetchData(retrofit: Retrofit): Call<List<UpdateModel>> {
        return retrofit.create(QuestUpdateApi::class.java).fetchQuestData()
    }

    override fun notifyDatabaseUpdated() {

    }

    override fun compareTime(timeModel: UpdateTimeModel): Boolean {
        // A null server time counts as 0. For example, a null reply checked against a stored 0
        // gives false, so no update is signalled.
        return  (timeModel.lastModifiedQuestTime ?: 0L) != memory.lastModifiedQuestTime
    }

    override fun saveUpdateTime(timeModel: UpdateTimeModel) {
        memory.lastModifiedQuestTime = timeModel.lastModifiedQuestTime ?: 0
    }


}
