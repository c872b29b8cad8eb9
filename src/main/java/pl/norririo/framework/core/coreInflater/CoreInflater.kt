package pl.norririo.framework.core.coreInflater

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel

/**
 * Builds a screen's view around its layout. From the inside out:
 * - a sliding panel: the layout of [withSlidingPanel]'s panelLayout has a
 *   FullScreenAwareSlidingPanel as its root (with its umano* attributes) and no children; the
 *   screen's layout becomes its first child and contentLayout, the panel that slides up, its second;
 * - a toolbar layout above it (unless setHasToolbar(false));
 * - a residing menu: the screen in a DrawerLayout, with the menu layout on the background drawable
 *   sliding in from the start while the screen shrinks towards scale.
 */
class CoreInflater(private val context: Context?) {

    @LayoutRes
    private var toolbarLayout: Int? = null
    private var hasToolbar = true
    private var slidingPanelLayouts: Pair<Int, Int>? = null
    @LayoutRes
    private var menuLayout: Int? = null
    @DrawableRes
    private var menuBackground = 0
    private var menuScale = 1f

    var toolbarView: View? = null
        private set
    var slidingPanelView: FullScreenAwareSlidingPanel? = null
        private set
    var residingMenuView: DrawerLayout? = null
        private set

    fun withToolbar(@LayoutRes layout: Int) = apply { toolbarLayout = layout }

    fun setHasToolbar(hasToolbar: Boolean) = apply { this.hasToolbar = hasToolbar }

    fun withSlidingPanel(@LayoutRes panelLayout: Int, @LayoutRes contentLayout: Int) = apply {
        slidingPanelLayouts = panelLayout to contentLayout
    }

    fun withResidingMenu(@LayoutRes layoutRes: Int, @DrawableRes backgroundRes: Int, scale: Float) = apply {
        menuLayout = layoutRes
        menuBackground = backgroundRes
        menuScale = scale
    }

    fun inflate(@LayoutRes layoutId: Int): View {
        val layoutInflater = LayoutInflater.from(context)
        var view: View

        val panelLayouts = slidingPanelLayouts
        if (panelLayouts != null) {
            val panel = layoutInflater.inflate(panelLayouts.first, null) as FullScreenAwareSlidingPanel
            panel.addView(layoutInflater.inflate(layoutId, panel, false))
            panel.addView(layoutInflater.inflate(panelLayouts.second, panel, false))
            slidingPanelView = panel
            view = panel
        } else {
            view = layoutInflater.inflate(layoutId, null)
        }

        val toolbar = toolbarLayout
        if (hasToolbar && toolbar != null) {
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            toolbarView = layoutInflater.inflate(toolbar, column, false)
            column.addView(toolbarView)
            column.addView(view, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            view = column
        }

        val menu = menuLayout
        if (menu != null) {
            val screen = view
            val drawer = DrawerLayout(context!!)
            drawer.addView(screen, DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            val menuView = layoutInflater.inflate(menu, drawer, false)
            menuView.setBackgroundResource(menuBackground)
            drawer.addView(menuView, DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, GravityCompat.START))
            drawer.setScrimColor(Color.TRANSPARENT)
            drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    val scale = 1f - (1f - menuScale) * slideOffset
                    screen.scaleX = scale
                    screen.scaleY = scale
                }
            })
            residingMenuView = drawer
            view = drawer
        }
        return view
    }
}
