package pl.norririo.framework.core.RxRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Values pushed in go to [subject], which keeps the latest for late subscribers; [observable] is
 * the subject as [transformer] turns it, built once on first use.
 */
open class BiRxRelay<I : Any, O : Any>(private val transformer: (Subject<I>) -> Observable<O>) {

    val subject: Subject<I> = BehaviorSubject.create<I>().toSerialized()

    val observable: Observable<O> by lazy { transformer(subject) }

    fun pushToRelay(value: I) = subject.onNext(value)
}
