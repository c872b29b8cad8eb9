package pl.norririo.library.android_utils_library

import androidx.fragment.app.Fragment

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Reads the fragment's parent fragment as T, at each read; throws if there is none or it is not a T.
 */
class ParentFragmentDelegate<T> : ReadOnlyProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = thisRef.parentFragment as T
}
