package pl.norririo.library.mvvm.architecture.liveData

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import pl.norririo.library.lifecycledObject.LifecycledObject

/**
 * Hands each event's content to onEvent once: an event already handled (by this or an earlier
 * observer) is skipped.
 */
fun <T> LiveData<LifecycledObject<T>>.observeEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) =
    observe(owner, Observer { event -> event?.getContentIfNotHandled()?.let(onEvent) })

/**
 * Posts the value as a new event; safe from any thread.
 */
fun <T> postEvent(liveData: MutableLiveData<LifecycledObject<T>>, value: T) =
    liveData.postValue(LifecycledObject(value))
