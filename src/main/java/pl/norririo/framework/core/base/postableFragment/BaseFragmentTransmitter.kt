package pl.norririo.framework.core.base.postableFragment

import androidx.fragment.app.Fragment

/**
 * Calls on [fragment] that need its view: queued in [fragmentRunnables] until the view is created,
 * then run in order. [isViewCreated] tells whether the view exists now.
 */
class BaseFragmentTransmitter(val fragment: Fragment) {

    var isViewCreated = false
        private set

    val fragmentRunnables: MutableList<Fragment.() -> Unit> = mutableListOf()

    /**
     * Runs [function] on the fragment now if its view exists, else once it is created; nothing
     * when the fragment is not a [T].
     */
    inline fun <reified T : Fragment> run(noinline function: T.() -> Unit) {
        val target = fragment as? T ?: return
        @Suppress("UNCHECKED_CAST")
        if (isViewCreated) target.function() else fragmentRunnables.add(function as Fragment.() -> Unit)
    }

    internal fun onViewCreated() {
        isViewCreated = true
        val runnables = fragmentRunnables.toList()
        fragmentRunnables.clear()
        runnables.forEach { fragment.it() }
    }

    internal fun onViewDestroyed() {
        isViewCreated = false
    }
}
