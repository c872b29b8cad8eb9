/*
 * Shows the offline quest multimedia card by filling the shared OfflineDataView layout with
 * quest-specific icon and texts. It forwards its delete and synchronize taps to
 * OfflineQuestsViewModel. View states come back through viewStateData and are rendered while the
 * lifecycle owner allows.
 */
package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.LifecycleOwner

import pl.norririo.library.file_manager_library.FileProvider
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.OfflineQuestsViewModel

internal class OfflineQuestsDataView : OfflineDataView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun bindViewModel(viewModel: OfflineQuestsViewModel, lifecycleOwner: LifecycleOwner, fileProvider: FileProvider) {
        viewModel.viewStateData.observeSkipNull(lifecycleOwner) { viewState -> render(viewState, viewModel) }
        bind(
                icon = R.drawable.quest_ic,
                title = context.getString(R.string.outdoor_games_multimedia),
                description = context.getString(R.string.msg_offline_quest_multimedia_info),
                downloadedLabel = context.getString(R.string.downloaded_multimedia)
        )
        // The fileProvider given to bindViewModel is captured here and passed on every delete tap.
        setOnDeleteClick { viewModel.clearOfflineQuests(fileProvider) }
        setOnSynchronizeClick { viewModel.synchronize() }

    }

}
