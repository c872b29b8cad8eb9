package pl.norririo.framework.core_treespot_framework.imageManager

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import io.reactivex.Single

import java.io.File

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * Loads the server's pictures into views, with the settings' placeholder while loading and error
 * picture on failure, and downloads them into the image cache for offline use.
 */
class ImageManager(private val context: Context) {

    fun loadItemPicture(photoId: Int, imageView: ImageView, size: ImageSize) =
        load(UrlProvider.getItemPictureUrl(photoId, size), imageView)

    fun loadCategoryIcon(categoryId: Int, imageView: ImageView) =
        load(UrlProvider.getCategoryIconUrl(categoryId), imageView)

    fun loadQuestPicture(id: Int, imageView: ImageView) = load(UrlProvider.getQuestPictureUrl(id), imageView)

    fun loadQuestGamePicture(id: Int, imageView: ImageView) = load(UrlProvider.getQuestGamePictureUrl(id), imageView)

    /**
     * showOriginal: the picture at its original size, else at the settings' default size.
     */
    fun loadQuestLevelPicture(imagePath: Int, imageView: ImageView, showOriginal: Boolean = true) = load(
        UrlProvider.getQuestLevelPictureUrl(imagePath, if (showOriginal) ImageSize.ORIGINAL else BaseTreespotApplication.settings.defaultPhotoSize),
        imageView
    )

    /**
     * Puts the picture at url into the image cache when subscribed (blocking), and gives its file.
     */
    fun downloadOnly(url: String): Single<File> = Single.fromCallable {
        Glide.with(context).downloadOnly().load(url).submit().get()
    }

    private fun load(url: String, imageView: ImageView) {
        val settings = BaseTreespotApplication.settings
        Glide.with(imageView)
            .load(url)
            .placeholder(settings.placeHolderDrawable)
            .error(settings.errorDrawable)
            .into(imageView)
    }
}
