package pl.norririo.framework.core.extensions

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Saves the bitmap as a PNG in the cache folder "images" and gives its content URI from the
 * FileProvider of [authority] (whose paths must hold that folder). Null without a context or when
 * the bitmap cannot be written.
 */
fun Bitmap.saveToCache(context: Context?, authority: String): Uri? {
    context ?: return null
    val file = File(context.cacheDir, "images/image_${System.currentTimeMillis()}.png")
    file.parentFile?.mkdirs()
    val saved = file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    return if (saved) FileProvider.getUriForFile(context, authority, file) else null
}
