/*
 * Binds the generic offline row to OfflineMapViewModel, rendering each non-null state and setting
 * the map labels and both button actions.
 */
package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.LifecycleOwner

import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel

/**
 * The row of the map tiles kept offline; downloading first shows their area.
 */
internal class OfflineMapDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs) {

    fun bindViewModel(viewModel: OfflineMapViewModel, lifecycleOwner: LifecycleOwner, fileProvider: FileProvider) {
        viewModel.viewStateData.observeSkipNull(lifecycleOwner) { viewState -> render(viewState, viewModel) }
        bind(
                icon = R.drawable.maps_ic,
                title = context.getString(R.string.offline_maps),
                description = context.getString(R.string.msg_offline_maps_info),
                downloadedLabel = context.getString(R.string.downloaded_maps)
        )
        // Deletes the map folder that fileProvider points to off the main thread, then turns
        // synchronization off.
        setOnDeleteClick { viewModel.clearOfflineMaps(fileProvider) }
        // This is the map view model's override, which only posts MapCreator; the network check
        // and the download run later through downloadMap.
        setOnSynchronizeClick { viewModel.synchronize() }
    }
}
