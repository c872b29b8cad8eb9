/*
 * Shows a gallery of quest or item photos whose ids come in the intent. On first creation it
 * builds one PhotoItem per id with an XXLARGE URL picked by the "type" extra. It then places the
 * gallery fragment and loads the items, opening at the POSITION extra, which defaults to 0.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.library.photo_gallery_library.PhotoGalleryBuilder
import pl.norririo.library.photo_gallery_library.PhotoItem
import pl.norririo.library.photo_utils_library.Photo

class QuestGalleryActivity : AppCompatActivity() {

    /**
     * Intent extra keys: ids holds an int array, position an int and type a string.
     */
    companion object {
        const val ids = "IDS"
        const val position = "POSITION"
        const val type = "type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val initPosition = intent.getIntExtra(position, 0)
        val photoIds = intent.getIntArrayExtra(ids)
        val type = intent.getStringExtra(type)

        // On recreation the fragment manager restores the already placed gallery fragment, so no
        // new one is built here.
        if (savedInstanceState == null) {
            val items = mutableListOf<PhotoItem>()

            photoIds.forEach {
                // "quest_game" and "quest" pick their own URL kinds; any other value, including a
                // missing extra, falls back to item picture URLs.
                items.add(when (type) {
                    "quest_game" -> PhotoItem(Photo.Url(UrlProvider.getQuestGamePictureUrl(it, ImageSize.XXLARGE)))
                    "quest" -> PhotoItem(Photo.Url(UrlProvider.getQuestPictureUrl(it, ImageSize.XXLARGE)))
                    else -> PhotoItem(Photo.Url(UrlProvider.getItemPictureUrl(it, ImageSize.XXLARGE)))
                })
            }

            val photoGallery = PhotoGalleryBuilder().setCurrentItem(initPosition).build()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, photoGallery).commit()
            photoGallery.load(items)
        }
    }
}
