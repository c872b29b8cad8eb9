/*
 * Drives the database section of the settings screen through one progress indicator, one info text
 * and one action button inside containerView. Loading, error and database-status states all share
 * info_text and action_button. Each method sets only the views it needs and leaves the others as
 * the previous call left them, so hideLoading and hideError are what clear them. The button's
 * click handler is set again on every showError or showDbInfo call, so the latest of those calls
 * decides what a tap does.
 */
package pl.norririo.treespot.application_settings.binder

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.wang.avi.AVLoadingIndicatorView

import kotlinx.android.extensions.LayoutContainer

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.LoadingType
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R

/**
 * Every method dereferences containerView with !!, so all of them throw a NullPointerException if
 * the binder was created with a null view.
 */
internal class DatabaseViewBinder(override val containerView: View?) : LayoutContainer {

    fun showLoading(loadingType: LoadingType) {
        containerView!!.findViewById<AVLoadingIndicatorView>(R.id.progress).visibility = View.VISIBLE
        // Only SERVICE loading shows the download message; for any other type info_text keeps its
        // earlier visibility and text.
        if (loadingType == LoadingType.SERVICE) {
            containerView!!.findViewById<TextView>(R.id.info_text).visibility = View.VISIBLE
            containerView!!.findViewById<TextView>(R.id.info_text).text =
                    BaseTreespotApplication.getString(R.string.downloading_data_in_progress)
        }
    }

    fun hideLoading() {
        containerView!!.findViewById<AVLoadingIndicatorView>(R.id.progress).visibility = View.GONE
    }

    fun hideError() {
        containerView!!.findViewById<Button>(R.id.action_button).visibility = View.GONE
        containerView!!.findViewById<TextView>(R.id.info_text).visibility = View.GONE
    }

    fun showError(errorMessage: String?, onErrorClick: () -> Unit) {
        // Hides only the progress indicator, so an error replaces a running loading state without
        // a separate call.
        hideLoading()
        containerView!!.findViewById<Button>(R.id.action_button).visibility = View.VISIBLE
        containerView!!.findViewById<Button>(R.id.action_button).text = BaseTreespotApplication.getString(R.string.try_again)
        // A null message leaves info_text untouched, so it may still show text from an earlier
        // state.
        if (errorMessage != null) {
            containerView!!.findViewById<TextView>(R.id.info_text).visibility = View.VISIBLE
            containerView!!.findViewById<TextView>(R.id.info_text).text = errorMessage
        }
        containerView!!.findViewById<Button>(R.id.action_button).onClick { onErrorClick() }
    }

    fun showDbInfo(isActual: Boolean, startTaskService: () -> Unit) {
        containerView!!.findViewById<TextView>(R.id.info_text).visibility = View.VISIBLE
        if (isActual) {
            containerView!!.findViewById<TextView>(R.id.info_text).text = "Baza danych jest aktualna."
            containerView!!.findViewById<Button>(R.id.action_button).visibility = View.GONE
        } else {
            containerView!!.findViewById<TextView>(R.id.info_text).text = "Zaktualizuj bazę danych."
            containerView!!.findViewById<Button>(R.id.action_button).visibility = View.VISIBLE
            containerView!!.findViewById<Button>(R.id.action_button).text = BaseTreespotApplication.getString(R.string.update)
            containerView!!.findViewById<Button>(R.id.action_button).onClick { startTaskService() }
        }
    }

}
