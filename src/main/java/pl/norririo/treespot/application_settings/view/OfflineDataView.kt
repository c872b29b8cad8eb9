package pl.norririo.treespot.application_settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R
import pl.norririo.treespot.application_settings.viewModels.BaseOfflineDataViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineDataViewState

/**
 * A settings row of one kind of offline data (view_offline_data): what it is, how much of it the
 * device holds, and its download and delete buttons.
 */
internal abstract class OfflineDataView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var downloadedLabel = ""

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_offline_data, this, true)
    }

    fun bind(@DrawableRes icon: Int, title: String, description: String, downloadedLabel: String) {
        findViewById<ImageView>(R.id.offline_data_icon).setImageResource(icon)
        findViewById<TextView>(R.id.offline_data_title).text = title
        findViewById<TextView>(R.id.offline_data_description).text = description
        this.downloadedLabel = downloadedLabel
    }

    /**
     * The files as "cached / total" (only what can be told) and the size; after a failed read a
     * tap on the text reads again.
     */
    fun render(viewState: OfflineDataViewState, viewModel: BaseOfflineDataViewModel) {
        findViewById<View>(R.id.offline_data_progress).visibility = if (viewState.isLoading) View.VISIBLE else View.GONE
        val downloaded = findViewById<TextView>(R.id.offline_data_downloaded)
        if (viewState.showError) {
            downloaded.text = context.getString(R.string.msg_offline_data_error)
            downloaded.onClick { viewModel.loadState() }
        } else {
            val files = (viewState.cachedFilesSize?.toString() ?: "-") + (viewState.totalFilesSize?.let { " / $it" } ?: "")
            downloaded.text = "$downloadedLabel: $files"
            downloaded.setOnClickListener(null)
        }
        findViewById<TextView>(R.id.offline_data_size).text =
                context.getString(R.string.offline_data_size, viewState.sizeInMB ?: 0f)
    }

    fun setOnDeleteClick(onClick: () -> Unit) {
        findViewById<View>(R.id.offline_data_delete).onClick { onClick() }
    }

    fun setOnSynchronizeClick(onClick: () -> Unit) {
        findViewById<View>(R.id.offline_data_synchronize).onClick { onClick() }
    }
}
