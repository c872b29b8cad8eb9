package pl.norririo.treespot.application_basic.screen.filter

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/**
 * The category picked in a FilterCategoryDialog (filterSubject) and each closing of the dialog.
 */
class FilterCategoryViewModel : BaseFilterViewModel() {

    val dismissedDialogSubject: Subject<Boolean> = PublishSubject.create<Boolean>().toSerialized()
}
