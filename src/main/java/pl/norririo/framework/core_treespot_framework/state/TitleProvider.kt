package pl.norririo.framework.core_treespot_framework.state

import androidx.annotation.StringRes

import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * Makes the title relays of screens.
 */
object TitleProvider {

    /**
     * A relay that holds the string titleRes.
     */
    fun withSimple(@StringRes titleRes: Int): RxRelay<String> =
        RxRelay<String>().apply { pushToRelay(BaseTreespotApplication.getString(titleRes)) }
}
