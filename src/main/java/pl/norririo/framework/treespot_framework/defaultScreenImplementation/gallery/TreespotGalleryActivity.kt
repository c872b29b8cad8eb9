/*
 * Shows a photo gallery. On first creation it turns the photo ids of the launching intent into
 * XXLARGE picture URLs and builds the gallery fragment starting at the given index. It then places
 * the fragment in fragment_container and loads the photos into it.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import pl.norririo.framework.core.extensions.getIndex
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.extensions.getIds
import pl.norririo.library.photo_gallery_library.PhotoGalleryBuilder
import pl.norririo.library.photo_gallery_library.PhotoItem
import pl.norririo.library.photo_utils_library.Photo

/**
 * The item photos whose ids the extras carry (putIds), large, opened at the photo putIndex gives.
 */
class TreespotGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // On recreation the fragment manager restores the gallery.
        if (savedInstanceState == null) {
            // A launch without extras still builds the gallery, reading ids and index from an
            // empty Bundle.
            val extras = intent.extras ?: Bundle()
            val items = extras.getIds().map { PhotoItem(Photo.Url(UrlProvider.getItemPictureUrl(it, ImageSize.XXLARGE))) }
            val gallery = PhotoGalleryBuilder().setCurrentItem(extras.getIndex()).build()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, gallery).commit()
            // load goes to the gallery object itself, so it is called right after commit without
            // waiting for the transaction to run.
            gallery.load(items)
        }
    }
}
