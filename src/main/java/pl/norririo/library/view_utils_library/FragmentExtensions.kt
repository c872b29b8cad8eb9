package pl.norririo.library.view_utils_library

import androidx.fragment.app.Fragment

/**
 * Density-independent pixels to pixels, for the fragment's screen.
 */
fun Fragment.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
