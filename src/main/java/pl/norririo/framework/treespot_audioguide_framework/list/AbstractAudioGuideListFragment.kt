/*
 * Base for audio guide list screens: when view state is restored, it sets up the RecyclerView at
 * listViewId with a linear layout and the subclass's adapter. It then routes the view model's
 * viewStateData to onNewAudioGuideResponse, pushes changed user locations into the view model, and
 * finally starts it. Subclasses supply the list id, adapter, view holder manager and response
 * handling, and P links the view model's state type to that handler.
 */
package pl.norririo.framework.treespot_audioguide_framework.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_audioguide_framework.AudioGuideLogicViewModel
import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.library.lists.recyclerView.system.DifferentialListAdapter
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull

abstract class AbstractAudioGuideListFragment<T : IdentifiableEntity, P> :
    ArgumentProcessorFragment() {

    protected abstract val audioGuideViewModel: AudioGuideLogicViewModel<P>

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        (view?.findViewById<View>(listViewId) as RecyclerView).layoutManager =
            LinearLayoutManager(context)

        // Assigned before observing, so the lateinit adapter is ready when onNewAudioGuideResponse
        // first runs.
        adapter = createAdapter()

        (view?.findViewById<View>(listViewId) as RecyclerView).adapter = adapter

        audioGuideViewModel.viewStateData.observeSkipNull(viewLifecycleOwner, ::onNewAudioGuideResponse)

        // Location errors are ignored
        observeUserLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged { t1, t2 -> t1.isTheSameLocation(t2) }
            .subscribe({ state -> audioGuideViewModel.setLocationState(state) }, {})
            .addTo(compositeDisposable)

        // Started last, once the state observer and the location subscription are in place.
        audioGuideViewModel.start()
    }

    /**
     * The cast at lookup throws if this id is missing from the view or is not a RecyclerView.
     */
    abstract val listViewId: Int

    abstract val viewHolderManager: ViewHolderManager<T>

    protected abstract fun onNewAudioGuideResponse(audioGuideViewState: P)

    abstract fun createAdapter(): DifferentialListAdapter<T>

    protected lateinit var adapter: DifferentialListAdapter<T>
}
