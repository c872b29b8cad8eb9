package pl.norririo.treespot.application_settings.viewModels

/**
 * What an offline data row shows: how much of its data the device holds (null where it can't be
 * told), whether that is being read or downloaded, and whether reading it failed.
 */
data class OfflineDataViewState(
    val isLoading: Boolean = false,
    val sizeInMB: Float? = null,
    val cachedFilesSize: Int? = null,
    val totalFilesSize: Int? = null,
    val showError: Boolean = false
)
