/*
 * Binds the generic offline row to OfflinePhotosViewModel: states are rendered as they arrive, the
 * labels use the photo strings, and the buttons call clearOfflinePhotos and synchronize.
 */
package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.LifecycleOwner

import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflinePhotosViewModel

/**
 * The row of the pictures kept in the image cache.
 */
internal class OfflinePhotosDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs) {

    /**
     * Unlike the audio and map rows, it takes no FileProvider.
     */
    fun bindViewModel(viewModel: OfflinePhotosViewModel, lifecycleOwner: LifecycleOwner) {
        viewModel.viewStateData.observeSkipNull(lifecycleOwner) { viewState -> render(viewState, viewModel) }
        bind(
                icon = R.drawable.photos_ic,
                title = context.getString(R.string.offline_photos),
                description = context.getString(R.string.msg_offline_photos_info),
                downloadedLabel = context.getString(R.string.downloaded_photos)
        )
        // The view's context is passed in place of a FileProvider.
        setOnDeleteClick { viewModel.clearOfflinePhotos(context) }
        setOnSynchronizeClick { viewModel.synchronize() }
    }
}
