package pl.norririo.framework.treespot_framework.planner

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import pl.norririo.framework.treespot_framework.repository.PlannerRepository

/**
 * Adds items to the planner and removes them, and tells the screens that show an item whether it
 * is in the planner.
 */
object PlannerManager {

    private val repository = PlannerRepository()

    /**
     * The id of each item added or removed.
     */
    private val changedItems: Subject<Int> = PublishSubject.create<Int>().toSerialized()

    /**
     * Whether the item is in the planner: at once (on the IO scheduler), then after each change of
     * it (on the thread that made it).
     */
    fun observeItem(itemId: Int): Observable<Boolean> =
        changedItems.filter { it == itemId }
            .startWith(itemId)
            .map { repository.isInPlanner(it) }
            .subscribeOn(Schedulers.io())

    fun addToPlanner(itemId: Int) {
        repository.add(itemId)
        changedItems.onNext(itemId)
    }

    fun removeFromPlanner(itemId: Int) {
        repository.remove(itemId)
        changedItems.onNext(itemId)
    }
}
