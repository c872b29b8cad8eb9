/*
 * Closing this dialog publishes the gathered filter option, if there is one, to the view model as
 * a one-item list, then signals that the dialog was dismissed.
 */
package pl.norririo.treespot.application_basic.screen.filter

import android.content.DialogInterface

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

class MapFilterCategoryDialog : FilterCategoryDialog() {
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        gatherFilterOptions()?.let {
            viewModel.filterSubject.onNext(listOf(it))
        }
        viewModel.dismissedDialogSubject.onNext(true)
    }


}
