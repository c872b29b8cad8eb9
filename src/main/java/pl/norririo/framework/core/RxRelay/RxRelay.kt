package pl.norririo.framework.core.RxRelay

import io.reactivex.Observable
import io.reactivex.subjects.Subject

/**
 * A BiRxRelay whose output has the type of its input; by default it gives the pushed values as
 * they are.
 */
open class RxRelay<T : Any>(transformer: (Subject<T>) -> Observable<T> = { it }) : BiRxRelay<T, T>(transformer)
