package pl.norririo.framework.core_treespot_framework.view_model

import pl.norririo.framework.core.RxRelay.RxRelay

/**
 * A view model that gives its screen's title.
 */
open class TitledViewModel : RxViewModel() {

    val titleProvider = RxRelay<String>()

    fun publishTitle(title: String) = titleProvider.pushToRelay(title)
}
