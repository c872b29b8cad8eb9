package pl.norririo.framework.core_treespot_framework.util

import androidx.annotation.DrawableRes

/**
 * The marker of audio points on the maps.
 */
sealed class AudioMarkerIcon {

    class Icon(@DrawableRes val drawableRes: Int) : AudioMarkerIcon()
}
