/*
 * Shows a message in the error_text view whenever the user's location cannot be tracked, and hides
 * it again once a location state reports success. When the view state is restored, the fragment
 * subscribes to observeUserLocation from its base class and delivers updates on the main thread.
 * Each state is mapped to a visibility and a string resource. The subscription is added to the
 * inherited compositeDisposable.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.error

import android.os.Bundle
import android.view.View
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

class ErrorInfoFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_game_error

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Subscribing here runs after the view has been created, which the view!! lookups in the
        // callback depend on.
        observeUserLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOrThrow { state ->
                when (state) {
                    is LocationState.Success -> {
                        // Success both hides and empties the text, so an earlier error message
                        // does not stay behind.
                        view!!.findViewById<TextView>(R.id.error_text).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.error_text).text = ""
                    }
                    is LocationState.Disabled -> {
                        // Disabled, PermissionDenied and Error each make the text visible with
                        // their own message resource.
                        view!!.findViewById<TextView>(R.id.error_text).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.error_text).text =
                            getString(R.string.msg_location_disabled)
                    }
                    is LocationState.PermissionDenied -> {
                        view!!.findViewById<TextView>(R.id.error_text).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.error_text).text =
                            getString(R.string.msg_location_permission_denied)
                    }
                    is LocationState.Error -> {
                        view!!.findViewById<TextView>(R.id.error_text).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.error_text).text =
                            getString(R.string.msg_location_error)
                    }
                }
            }.addTo(compositeDisposable)
    }
}
