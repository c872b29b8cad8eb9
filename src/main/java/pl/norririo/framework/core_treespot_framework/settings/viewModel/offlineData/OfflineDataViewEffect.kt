package pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData

import pl.norririo.framework.core.taskSystem.ServiceTask

/**
 * One-time actions an offline data row asks its screen to take.
 */
sealed class OfflineDataViewEffect {

    /**
     * Run these service tasks with their priorities.
     */
    class Synchronize(val tasks: List<Pair<ServiceTask, Int>>) : OfflineDataViewEffect()

    object NoInternetError : OfflineDataViewEffect()

    /**
     * Let the user choose the offline map's area.
     */
    object MapCreator : OfflineDataViewEffect()
}
