package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

import pl.norririo.framework.core.taskSystem.ServiceTask

/**
 * One-time actions the database settings ask their screen to take.
 */
sealed class SettingsDatabaseViewEffect {

    /**
     * Run these service tasks with their priorities.
     */
    class Synchronize(val tasks: List<Pair<ServiceTask, Int>>) : SettingsDatabaseViewEffect()
}
