package pl.norririo.framework.core_treespot_framework.view

import android.content.Context
import android.widget.Toast

import pl.norririo.library.state.ResponseState

/**
 * How a screen shows a state that its fragment forces on it: a failure's message is shown to the
 * user; loading and empty states are left to the fragment's own views.
 */
open class ViewStateStrategy(private val context: Context) {

    open fun showState(state: ResponseState) {
        if (state is ResponseState.FAILURE && state.message != null) {
            Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
        }
    }
}
