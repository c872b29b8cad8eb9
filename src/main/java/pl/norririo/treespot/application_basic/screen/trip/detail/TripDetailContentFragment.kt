/*
 * Shows the content of one trip inside the trip detail screen and reads its data from the
 * TripDetailViewModel that the host activity owns. The base fragment takes trips from itemEmitter;
 * for each loaded trip, onItemLoaded wires the share button and subscribes to the trip's planner
 * state, which drives the planner checkbox. The SerialDisposable keeps only the newest planner
 * subscription and is itself added to compositeDisposable. The description is drawn in a WebView,
 * and once the page finishes loading the fragment's height is pushed to the view model's
 * panelHeightSubject.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.binder.BaseTripBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_core.ProjectSettings

class TripDetailContentFragment : AbstractTripDetailContentFragment() {

    override val layoutId: Int = R.layout.fragment_trip_detail_content

    /**
     * Lazy with view!!, so it must first be read only after the fragment view exists, or it
     * throws.
     */
    override val dragPanel: View by lazy { view!!.findViewById<TextView>(R.id.item_name) }

    override val scrollView: NestedScrollView by lazy { view!!.findViewById<NestedScrollView>(R.id.item_detail_scroll_panel) }

    override val viewModel by lazy {
        // Uses the activity as scope, so this is the same model that gives TripDetailActivity its
        // title.
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    override val itemEmitter: Observable<out ResponseModel<Trip>> by lazy { viewModel.itemEmitter }

    // Holds the planner subscription of the last loaded trip; setting a new one ends the earlier.
    private val plannerSubscription = SerialDisposable().also { compositeDisposable.add(it) }

    /**
     * Built lazily on the fragment's root view, which must be a ViewGroup, and needs an attached
     * context for the colour lookup.
     */
    override val tripBinder by lazy {
        object : BaseTripBinder<Trip>(
                view = view as ViewGroup
        ) {
            /**
             * Replaces the binder's default colour for the distance-from-user text with
             * colorPrimary.
             */
            override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(context!!, R.color.colorPrimary)
        }
    }

    override fun onItemLoaded(trip: Trip) {
        super.onItemLoaded(trip)

        // The listener captures this trip, and a later load sets a new listener that replaces it.
        view!!.findViewById<ImageView>(R.id.share).onClick {
            Intent(Intent.ACTION_SEND).also { intent ->
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_SUBJECT, trip.name)
                "${Html.fromHtml(trip.description)}\n${trip.www}\n${ProjectSettings.GOOGLE_PLAY_STORE_LINK}".apply {
                    intent.putExtra(Intent.EXTRA_TEXT, this)
                }

                startActivity(Intent.createChooser(intent, getString(R.string.share_by)))
            }
        }

        // Each emission tells whether the trip is in the planner. Each one sets the checkbox and
        // swaps its click listener, so a tap always does the opposite: remove when checked, add
        // when unchecked. Storing the subscription in plannerSubscription ends the one from the
        // previous trip.
        PlannerManager.observeItem(trip.id)
                .subscribeBy(
                        onError = { throw it },
                        onNext = {
                            if (it) {
                                view!!.findViewById<CheckBox>(R.id.planner).apply {
                                    isChecked = true
                                    // A new listener replaces the one from the earlier emission,
                                    // so only the current state's action runs.
                                    view!!.findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                        PlannerManager.removeFromPlanner(trip.id)
                                        PlannerSnackbar(this@TripDetailContentFragment.context!!).showRemoved()
                                    }
                                }
                            } else {
                                view!!.findViewById<CheckBox>(R.id.planner).apply {
                                    isChecked = false
                                    view!!.findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                        PlannerManager.addToPlanner(trip.id)
                                        // The snackbar's action opens PlannerActivity with the
                                        // default animation, using the fragment's context read at
                                        // tap time.
                                        PlannerSnackbar(this@TripDetailContentFragment.context!!).showAdded {
                                            val fragmentContext = this@TripDetailContentFragment.context!!
                                            fragmentContext.startWithDefaultAnimation(Intent(fragmentContext, PlannerActivity::class.java))
                                        }

                                    }
                                }
                            }
                        }
                ).also { plannerSubscription.set(it) }
    }

    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        // With no WebView given, nothing is prepared or loaded.
        descriptionWebView?.apply {
            //this is because the height is not updated until the webpage is fully loaded
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Sends the height of the whole fragment view, or 0 once the view is gone,
                    // because only after the page has loaded does the height include the
                    // description.
                    viewModel.panelHeightSubject.onNext(this@TripDetailContentFragment.view?.height?.toFloat() ?: 0F)
                }
            }
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
            BaseTreespotApplication.settings.fontSettings.run {
                settings.run {
                    defaultTextEncodingName = "utf-8"
                }
                // The decorator wraps the raw description in HTML with no horizontal scrolling,
                // left-aligned text and the configured font, colour and size, then loads it as
                // UTF-8 text/html with no base or history URL.
                loadDataWithBaseURL(
                        null,
                        WebViewDecorator()
                                .removeHorizontalScroll()
                                .setTextAligment("left")
                                .setFont(WEB_VIEW_FONT_PATH, WEB_VIEW_FONT)
                                .setFontColor(WEB_VIEW_FONT_COLOR)
                                .setFontSize(WEB_VIEW_FONT_SIZE)
                                .build(description), "text/html", "UTF-8", null
                )
            }
        }
    }
}
