package pl.norririo.framework.core.views.fullScreenAware

import android.content.Context
import android.util.AttributeSet
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * A sliding-up panel with its states as calls: the first child is the screen, the second the panel.
 */
class FullScreenAwareSlidingPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SlidingUpPanelLayout(context, attrs, defStyle) {

    val isExpanded: Boolean
        get() = panelState == PanelState.EXPANDED

    /**
     * True while the panel is open (expanded or anchored).
     */
    val isVisible: Boolean
        get() = panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED

    fun expand() {
        panelState = PanelState.EXPANDED
    }

    fun collapse() {
        panelState = PanelState.COLLAPSED
    }

    fun hide() {
        panelState = PanelState.HIDDEN
    }
}
