/*
 * Binds the generic offline row to OfflineAudioViewModel: each non-null state is rendered, the
 * labels are set from the audio strings, delete clears the folder of the given FileProvider, and
 * download calls synchronize.
 */
package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.LifecycleOwner

import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflineAudioViewModel

/**
 * The row of the audio guide's sounds kept offline.
 */
internal class OfflineAudioDataView(context: Context, attrs: AttributeSet?) : OfflineDataView(context, attrs) {

    fun bindViewModel(viewModel: OfflineAudioViewModel, lifecycleOwner: LifecycleOwner, fileProvider: FileProvider) {
        viewModel.viewStateData.observeSkipNull(lifecycleOwner) { viewState -> render(viewState, viewModel) }
        bind(
                icon = R.drawable.audio_ic,
                title = context.getString(R.string.offline_audio),
                description = context.getString(R.string.msg_offline_audio_info),
                downloadedLabel = context.getString(R.string.downloaded_audio)
        )
        // fileProvider is captured here and used on tap: its folder is deleted on the IO
        // dispatcher, then synchronization is turned off and the state is read again.
        setOnDeleteClick { viewModel.clearOfflineAudio(fileProvider) }
        setOnSynchronizeClick { viewModel.synchronize() }
    }
}
