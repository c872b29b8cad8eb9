package pl.norririo.framework.core.taskSystem

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Carries a task service's states to the screens. States are not replayed: a subscriber sees the
 * states given after it subscribed.
 */
abstract class TaskEmitter {

    private val serviceStateSubject = PublishSubject.create<TaskServiceState>().toSerialized()

    val observeServiceState: Observable<TaskServiceState> = serviceStateSubject

    fun emit(state: TaskServiceState) = serviceStateSubject.onNext(state)

    /**
     * The emitter of the app's background task service.
     */
    object BackgroundTaskEmitter : TaskEmitter()
}
