package pl.norririo.framework.core_treespot_framework.util

import java.util.Collections

/**
 * Keys remembered for as long as the app runs, shared by every instance.
 */
class ApplicationCache {

    fun contains(key: String): Boolean = keys.contains(key)

    fun add(key: String) {
        keys.add(key)
    }

    private companion object {
        val keys: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    }
}
