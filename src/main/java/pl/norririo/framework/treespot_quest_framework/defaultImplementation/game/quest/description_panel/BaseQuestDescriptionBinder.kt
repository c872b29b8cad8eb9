/*
 * Fills a quest description layout from a QuestGame and keeps a show/hide button in step with a
 * sliding panel. Each view is looked up once when the binder is built and may be absent, so a
 * layout without an id skips that step. bind writes the counter, description, title and photo in
 * turn. bindPanel changes the button text and action on each panel state change. Subclasses can
 * override each bind step.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.description_panel

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.imageManager.ImageSize
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.library.view_utils_library.onClick

open class BaseQuestDescriptionBinder(
        itemView: View,
        val context: Context
) {

    /**
     * Each of these is nullable, so a missing id turns the matching bind step into a no-op.
     */
    private val taskCounter: TextView? = itemView.findViewById(R.id.task_counter)
    private val showButton = itemView.findViewById<TextView?>(R.id.show_button)
    private val detailScrollPanel = itemView.findViewById<View?>(R.id.quest_scroll_panel)
    private val description = itemView.findViewById<TextView?>(R.id.description)
    private val title = itemView.findViewById<TextView?>(R.id.title)
    private val photo = itemView.findViewById<ImageView?>(R.id.photo)

    fun bind(currentGame: QuestGame, activeGame: Int, totalGames: Int) {
        bindTaskCounter(activeGame, totalGames)
        bindDescription(detailScrollPanel, currentGame.description)
        bindTitle(title, currentGame.name)

        // The photo is requested only when the layout has a photo view.
        photo?.let {
            bindPhoto(it, currentGame.id)
        }
    }

    fun bindPanel(slidingPanelView: FullScreenAwareSlidingPanel) {
        // Each call adds one more listener to the panel.
        slidingPanelView.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState) {
                // Only EXPANDED counts as open; every other state, including dragging, shows the
                // show label and wires the button to expand.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    showButton?.text = context.getString(R.string.hide_description)
                    showButton?.onClick { slidingPanelView.collapse() }
                } else {
                    showButton?.text = context.getString(R.string.show_description)
                    showButton?.onClick { slidingPanelView.expand() }
                }
            }

            // Slide progress is ignored; only the final state changes the button.
            override fun onPanelSlide(panel: View?, slideOffset: Float) {

            }

        })
    }

    protected open fun bindTaskCounter(activeGame: Int, totalGames: Int) {
        // activeGame is zero-based, so for activeGame 0 and totalGames 5 the format gets 1 and 5.
        taskCounter?.text = context.getString(R.string.point_out_of, activeGame + 1, totalGames)
    }

    protected open fun bindTitle(titleTextView: TextView?, title: String) {
        titleTextView?.text = title
    }

    protected open fun bindDescription(detailScrollPanel: View?, content: String) {
        description?.text = content
    }

    protected open fun bindPhoto(photo: ImageView, gameId: Int) {
        // The URL asks for the medium size of this game's picture.
        val url: String = UrlProvider.getQuestGamePictureUrl(gameId, ImageSize.MEDIUM)
        val options: RequestOptions = RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        // The placeholder drawable from the app settings is loaded through the application context
        // and shown as the thumbnail until the main image arrives.
        val thumbnailRequest: RequestBuilder<Bitmap> = Glide
                .with(BaseTreespotApplication.application)
                .asBitmap()
                .load(BaseTreespotApplication.settings.placeHolderDrawable)
                .apply(RequestOptions().centerCrop())

        // The main image loads with the binder's context, is centre-cropped, and with
        // DiskCacheStrategy.ALL caches both the source and the transformed result.
        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .thumbnail(thumbnailRequest)
                .apply(options)
                .into(photo)
    }

}
