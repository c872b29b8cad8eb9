package pl.norririo.framework.core.read

import android.content.res.AssetManager

/**
 * Reads text files from the app's assets.
 */
class AssetsReader(private val assets: AssetManager) {

    fun read(fileName: String): String = assets.open(fileName).bufferedReader().use { it.readText() }
}
