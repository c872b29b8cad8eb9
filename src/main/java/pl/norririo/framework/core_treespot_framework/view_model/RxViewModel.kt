package pl.norririo.framework.core_treespot_framework.view_model

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState

/**
 * A ViewModel whose subscriptions live in compositeDisposable until it is cleared, and which hears
 * when the background service has finished its tasks, which may have changed the databases.
 */
open class RxViewModel : ViewModel() {

    val compositeDisposable = CompositeDisposable()

    init {
        TaskEmitter.BackgroundTaskEmitter.observeServiceState
            .filter { it is TaskServiceState.IDLE }
            .subscribe { onDatabaseChange() }
            .addTo(compositeDisposable)
    }

    /**
     * Called on the service's thread each time its tasks are all done.
     */
    open fun onDatabaseChange() {}

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
