package pl.norririo.framework.treespot_quest_framework.ar

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Carries the result of an AR task from the AR screen back to the game: the screen sends the
 * chest's result, the game observes it and resets the transmitter once it has used it.
 */
object ChestQuestResultTransmitter {

    private var subject = BehaviorSubject.create<String>()

    fun sendChestQuestResult(result: String) = subject.onNext(result)

    fun observeChestQuestResult(): Observable<String> = subject

    /**
     * Forgets the last result, so a later AR task waits for its own.
     */
    fun reset() {
        subject.onComplete()
        subject = BehaviorSubject.create()
    }
}
