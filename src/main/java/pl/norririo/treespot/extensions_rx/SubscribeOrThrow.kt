package pl.norririo.treespot.extensions_rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Subscribes with onNext only: an error is not handled here but thrown on, as RxJava's
 * OnErrorNotImplementedException through RxJavaPlugins.onError (a fault, not a state to show).
 */
fun <T> Observable<T>.subscribeOrThrow(onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }
