package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.core.widget.NestedScrollView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.library.state.ResponseModel

/**
 * The panel of a trip's detail: the trip whose id the arguments carry, shown by tripBinder with its
 * description in `item_description`. The trip's sliding panel is dragged by dragPanel and scrolls
 * scrollView.
 */
abstract class AbstractTripDetailContentFragment : ArgumentProcessorFragment() {

    abstract val dragPanel: View

    abstract val scrollView: NestedScrollView

    abstract val viewModel: AbstractItemDetailViewModel<Trip>

    abstract val itemEmitter: Observable<out ResponseModel<Trip>>

    abstract val tripBinder: BaseTripBinder<Trip>

    abstract fun prepareDescription(description: String, descriptionWebView: WebView?)

    private val viewDisposables = CompositeDisposable()

    /**
     * Called on the main thread with each loaded version of the trip.
     */
    open fun onItemLoaded(trip: Trip) {
        tripBinder.bind(trip)
        prepareDescription(trip.description, view?.findViewById(R.id.item_description))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { model -> if (model is ResponseModel.Success) onItemLoaded(model.data) }
            .addTo(viewDisposables)
        viewModel.loadItem(arguments?.getItemId() ?: 0)
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }
}
