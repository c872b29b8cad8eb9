/*
 * Builds server addresses for pictures and media from the main database manager's base URL and the
 * settings' default photo size, both read again on every call.
 */
package pl.norririo.framework.core_treespot_framework.imageManager

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * The addresses of the pictures and media files on the main database's server.
 */
object UrlProvider {

    private val baseUrl: String
        get() = BaseTreespotApplication.manager.baseUrl

    private val defaultSize: ImageSize
        get() = BaseTreespotApplication.settings.defaultPhotoSize

    fun getItemPictureUrl(id: Int, size: ImageSize = defaultSize) = picture("", id, size)

    /**
     * Category icons always ask for the original size.
     */
    fun getCategoryIconUrl(categoryId: Int) = picture("category/", categoryId, ImageSize.ORIGINAL)

    fun getQuestPictureUrl(id: Int, size: ImageSize = defaultSize) = picture("quest/", id, size)

    fun getQuestGamePictureUrl(id: Int, size: ImageSize = defaultSize) = picture("quest_game/", id, size)

    fun getQuestLevelPictureUrl(id: Int, size: ImageSize = defaultSize) = picture("quest_level/", id, size)

    fun getQuestTaskMediaUrl(id: Int) = "${baseUrl}media/quest_task/$id"

    fun getQuestGameAudioUrl(id: Int) = "${baseUrl}media/quest_task/audio/$id"

    /**
     * For kind "quest/", id 7 and MEDIUM this gives baseUrl followed by
     * "media/picture/quest/7?size=medium"; item pictures pass an empty kind.
     */
    private fun picture(kind: String, id: Int, size: ImageSize) = "${baseUrl}media/picture/$kind$id?size=${size.value}"
}
