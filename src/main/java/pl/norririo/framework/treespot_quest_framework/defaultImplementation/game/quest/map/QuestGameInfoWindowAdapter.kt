/*
 * Builds the info window for a quest game marker, showing the game name and a small photo fetched
 * with Glide. The map shows the window as a rendered snapshot, so a photo that arrives later does
 * not appear by itself. The request listener therefore puts the bitmap into the view and calls
 * marker.showInfoWindow so the window is drawn again. That second pass finds the photo in Glide's
 * memory cache, which the listener ignores, and this ends the cycle.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.core_treespot_framework.util.ApplicationCache
import pl.norririo.framework.treespot_quest_framework.R

/**
 * Adapter of the info window for a single game on the quest map
 */
class QuestGameInfoWindowAdapter(context: Context) : AbstractClusterInfoAdapter<QuestGameMarker>(context) {

    /**
     * One view is inflated lazily and reused for every marker. Each call overwrites its name and
     * photo, and with a null item the previous content stays.
     */
    private var view : View? = null

    override fun getInfoWindow(marker: Marker, item: QuestGameMarker?): View {


        if (view == null)
            view = layoutInflater.inflate(R.layout.quest_info_window,null)

        val viewWindow : View = this.view!!

        item?.let {

            val gameName : TextView? = viewWindow.findViewById(R.id.game_name)
            gameName?.text = item.questGame.name

            val requestOptions = RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
            val url = UrlProvider.getQuestGamePictureUrl(item.questGame.id, ImageSize.SMALL)
            val request: RequestBuilder<Bitmap> = Glide.with(context).asBitmap().load(url).apply(requestOptions)

            val image = viewWindow.findViewById<ImageView>(R.id.game_photo)
            image?.let {
                prepareListener(url,
                    BaseTreespotApplication.settings.placeHolderDrawable,
                    request,
                    marker,
                    it).submit()
            }
        }
        return viewWindow
    }

    private fun prepareListener(url : String, placeholder : Int, requestBuilder : RequestBuilder<Bitmap>, marker: Marker, image: ImageView): RequestBuilder<Bitmap> {

        // Created on the thread that builds the window, so posted updates run there even if
        // submit() reports its result on another thread.
        val handler = Handler()

        return requestBuilder.listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // Only a failure for a URL not yet recorded in ApplicationCache sets the
                // placeholder and redraws. Once the URL is recorded, later failures change
                // nothing, so a failing image does not trigger endless redraws.
                val cache = ApplicationCache()
                if (!cache.contains(url)) {

                    cache.add(url)
                    image.setImageResource(placeholder)
                    marker.showInfoWindow()
                }
                // Returning false lets Glide carry on with its normal handling of the result.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // A memory-cache hit comes from the redraw pass itself, and posting again there
                // would redraw without end.
                if (dataSource != DataSource.MEMORY_CACHE) {
                    handler.post {
                        image.setImageBitmap(resource)
                        marker.showInfoWindow()
                    }
                }
                return false
            }
        })
    }

    override fun getInfoContents(marker: Marker, itemFromMarker: QuestGameMarker?): Void? {
        return null
    }
}
