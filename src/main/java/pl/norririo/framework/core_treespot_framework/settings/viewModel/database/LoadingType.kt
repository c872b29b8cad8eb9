package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

/**
 * What the database settings are waiting for: nothing, the server's update time, or the background
 * service's downloads.
 */
enum class LoadingType {
    NONE,
    NETWORK,
    SERVICE
}
