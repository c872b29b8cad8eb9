package pl.norririo.framework.core.extensions

/**
 * Seconds to milliseconds.
 */
fun Long.toMilis(): Long = this * 1000
