package pl.norririo.framework.core_database.configuration

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration

/**
 * The app's main database: its manager, its configurations and its router settings.
 */
abstract class AbstractDatabaseSettings {

    abstract val routerSettings: AbstractRouterSettings

    abstract val databaseManager: AbstractDatabaseManager

    abstract val multimediaContentEnabled: Boolean

    abstract val multimediaTranslationEnabled: Boolean

    abstract val databaseConfigurations: List<DatabaseConfiguration>

    /**
     * Whether quest games are read with their area (quest_game.area).
     */
    open val questGameAreaEnabled: Boolean = true

    /**
     * Whether quests are read and filtered by their author (quest.created_by_user_id).
     */
    open val questCreatedByUserIdEnabled: Boolean = false
}
