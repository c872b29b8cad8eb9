/*
 * Counts quest photos for the offline status. The total is the number of quests with a non-empty
 * photo; the cached count is how many of their photo URLs Glide can return from its cache alone,
 * with no network load. Each method reruns the repository query, so the two numbers come from
 * separate reads.
 */
package pl.norririo.framework.treespot_quest_framework.settings.offlineDataProviders

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.concurrent.ExecutionException
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.settings.OfflinePhotoLogger
import pl.norririo.framework.core_treespot_framework.settings.offlineData.photo.PhotoDataProvider
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.converter.QuestTaskConverter
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.repository.QuestGameRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestRepository
import pl.norririo.framework.treespot_quest_framework.repository.QuestTaskRepository

class QuestPhotosDataProvider(private val context: Context) : PhotoDataProvider {

    /**
     * The repository chain is built anew on each call; the SQL selects quests with a photo, and
     * the filter also drops those whose photo string is empty.
     */
    private fun getQuestList(): List<Quest> = QuestRepository(
        questGameRepository = QuestGameRepository(
            questTaskRepository = QuestTaskRepository(
                questTaskConverter = QuestTaskConverter()
            )
        )
    ).simpleGetAndConvertItems(
        QuestSqlBuilder().withPhoto().buildSql()
    ).filter { it.photo.isNotEmpty() }

    override suspend fun loadCachedFilesSize(): Int? {
        var count = 0
        getQuestList().forEach {
            // The URL uses the app's default photo size, so only a cached entry for that exact URL
            // is found.
            val url = UrlProvider.getQuestPictureUrl(it.id, BaseTreespotApplication.settings.defaultPhotoSize)
            // get() blocks until Glide finishes; a cache miss fails the request, which get()
            // raises as ExecutionException, so that quest is logged and skipped, and other
            // exceptions propagate.
            try {
                // succeeds only when the photo is already in Glide's cache
                Glide.with(context).asFile().load(url).apply(RequestOptions().onlyRetrieveFromCache(true))
                    .submit(0, 0).get()
                // Reached only after get() returns without throwing.
                count++
                OfflinePhotoLogger.logSuccessLoading(url, "quest photo")
            } catch (e: ExecutionException) {
                OfflinePhotoLogger.logFailLoading(url, "quest photo")
            }
        }
        return count
    }

    override suspend fun loadTotalFilesSize(): Int? {
        return getQuestList().size
    }
}
