/*
 * Supplies the trip detail screen's concrete parts to its abstract base: a content fragment, a map
 * fragment, an activity-scoped view model and an inflater set up with sliding panel layouts. The
 * view is built in onCreateView through coreInflater. After the base onViewCreated runs, the panel
 * view from that same inflater gets a state listener and a click handler. Together these turn and
 * animate an arrow image as the panel anchors or expands, and let a tap on the arrow open or close
 * the panel.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class TripDetailFragment : AbstractTripDetailFragment<SimpleItem, SimpleTrip>() {

    override var tripDetailContentFragment: AbstractTripDetailContentFragment = TripDetailContentFragment()
    override var tripDetailMapFragment: AbstractTripDetailMapFragment<SimpleItem, SimpleTrip> = TripDetailMapFragment()

    /**
     * Obtained from the activity, so other fragments of the same activity that ask for
     * TripDetailViewModel this way receive the same instance; activity!! throws if the fragment is
     * not attached on first access.
     */
    override val viewModel: TripDetailViewModel by lazy { ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)}

    /**
     * Lazy, so context is read on first use rather than when the fragment is constructed.
     */
    override val coreInflater: CoreInflater by lazy {
        CoreInflater(context)
                .withSlidingPanel(R.layout.trip_detail_sliding_panel, R.layout.trip_detail_sliding_panel_content)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareArrowRotation(coreInflater.slidingPanelView)
    }

    /**
     * When slidingPanelView is null, neither the listener nor the click handler is attached.
     */
    private fun prepareArrowRotation(slidingPanelView: FullScreenAwareSlidingPanel?) {
        slidingPanelView?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {

            }

            // Only ANCHORED and EXPANDED change the arrow: anchored resets its rotation to 0
            // degrees, expanded turns it to 180; other states leave it unchanged.
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                newState?.let {
                    when (it) {
                        SlidingUpPanelLayout.PanelState.ANCHORED -> {
                            // Stops any arrow animation still running before the next one starts.
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow).clearAnimation()
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow)?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.transition_up_animation))
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow).setRotation(0F)
                        }
                        SlidingUpPanelLayout.PanelState.EXPANDED -> {
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow).clearAnimation()
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow)?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.transition_down_animation))
                            slidingPanelView.findViewById<ImageView>(R.id.top_arrow).setRotation(180F)
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        // A tap collapses the panel when it is expanded and expands it in any other state,
        // including anchored.
        slidingPanelView?.findViewById<ImageView>(R.id.top_arrow)?.onClick {
            if (slidingPanelView.isExpanded) slidingPanelView.collapse() else slidingPanelView.expand()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated through coreInflater, which carries the sliding panel layouts it was built
        // with.
        return coreInflater.inflate(R.layout.base_fragment_container);
    }
}
