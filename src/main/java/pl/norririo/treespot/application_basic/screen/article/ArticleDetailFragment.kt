/*
 * Shows an article item's details using the ArticleDetailViewModel shared with its activity.
 * Clicking a pager photo opens the gallery. The planner checkbox is kept in step with
 * PlannerManager, and the description HTML is rendered in a styled WebView. onCreate starts the
 * item observation. Each loaded item then gets a planner-state subscription, which is disposed
 * through compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity

open class ArticleDetailFragment : AbstractItemDetailFragment() {

    override val observeLocation = false

    /**
     * activity!! throws if this is first read before the fragment is attached.
     */
    val itemViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ArticleDetailViewModel::class.java)
    }
    /**
     * This exposes the same shared instance under the base class's generic type.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy { itemViewModel }

    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy { viewModel.itemEmitter }


    override val layoutId = R.layout.fragment_article_detail

    /**
     * Only photo entries reach the gallery. For example, [photo a, video b, photo c] gives ids [a,
     * c], and the clicked index is added to the bundle as received.
     */
    override val pagerClick = { multimediaList: List<Multimedia>, clickedIndex: Int ->
        val bundle = Bundle()
        val photos = multimediaList.filter { it.isPhoto }
        val ids = photos.map { it.id }
        bundle.putIds(ids)
        bundle.putIndex(clickedIndex)

        context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }

    /**
     * The pager is scrollable, shows no_photo as its placeholder and centre-crops its images.
     */
    override val pagerBuilder = PagerBuilder()
            .setScrollable(true, 5000)
            .setPlaceholder(R.drawable.no_photo)
            .setScaleType(ImageView.ScaleType.CENTER_CROP)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is needed so the fragment takes part in the options menu callbacks.
        setHasOptionsMenu(true)

        observeItem()
    }

    override fun onItemLoaded(item: Item) {
        super.onItemLoaded(item)

        // Each emission is a boolean telling whether the item is in the planner. It is observed on
        // the main thread because it updates views. Every emission resets both the checkbox state
        // and its click listener, so a click always performs the opposite operation: remove when
        // checked, add when unchecked.
        PlannerManager.observeItem(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            throw it
                        },
                        onNext = {

                            if (it) {
                                // This requires the fragment view to still exist when an emission
                                // arrives. The new listener replaces the previous one.
                                view!!.findViewById<CheckBox>(R.id.planner).isChecked = true
                                view!!.findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                    PlannerManager.removeFromPlanner(item.id)
                                    PlannerSnackbar(context).showRemoved()
                                }

                            } else {
                                view!!.findViewById<CheckBox>(R.id.planner).isChecked = false
                                view!!.findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                    PlannerManager.addToPlanner(item.id)
                                    // The lambda passed to showAdded starts PlannerActivity with
                                    // the default animation.
                                    PlannerSnackbar(context).showAdded {
                                        context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
                                    }
                                }
                            }
                        }
                )
                .addTo(compositeDisposable)
    }


    /**
     * Nothing happens when the WebView is null. Otherwise the description is wrapped by
     * WebViewDecorator using the app's font path, font, colour and size, without horizontal
     * scrolling and left-aligned, then loaded with null base and history URLs.
     */
    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.apply {
            webViewClient = CustomWebViewClient(this@ArticleDetailFragment.context, itemDetailPanel)

            // A transparent background lets whatever is behind the WebView show through.
            setBackgroundColor(Color.TRANSPARENT)

            val fontSettings = BaseTreespotApplication.settings.fontSettings


            // UTF-8 is set both as the default encoding and in the load call, so non-ASCII text in
            // the description decodes consistently.
            settings.defaultTextEncodingName = "utf-8"
            loadDataWithBaseURL(
                    null,
                    WebViewDecorator()
                            .removeHorizontalScroll()
                            .setTextAligment("left")
                            .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                            .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                            .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                            .build(description),
                    "text/html",
                    "UTF-8",
                    null
            )
        }
    }
}
