package pl.norririo.framework.core_treespot_framework.settings.viewModel.database

/**
 * What the database part of the settings shows.
 */
data class SettingsViewState(
    val loadingType: LoadingType = LoadingType.NONE,
    val showError: Boolean = false,
    val errorMessage: String? = null,
    val isDatabaseActual: Boolean = false
)
