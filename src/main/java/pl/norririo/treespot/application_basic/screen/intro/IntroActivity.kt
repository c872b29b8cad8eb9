/*
 * Runs the intro screen: a sliding panel over the content, a background that cross-fades between
 * two images, a language picker and a logos dialog shown once. onCreate sets up the panel arrow,
 * lowercases all text, builds the fade animations and, when push is configured, subscribes to the
 * project's push event. onResume restarts the background loop, turns on the parallax sensor and
 * refreshes the flag, and onStop stops the loop and the sensor. The fades must exist before
 * onResume first posts the loop, because the loop uses them.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.nvanbenschoten.motion.ParallaxImageView
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Locale

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.extensions.executeOnAllChildViews
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_core.ApplicationPreferences
import pl.norririo.treespot.application_core.BaseActivity
import pl.norririo.treespot.application_core.ProjectSettings

import rx_fcm.client.PushApiResult
import rx_fcm.client.PushSettings

class IntroActivity : BaseActivity() {

    private val languageDialog = LanguageDialog()

    override val layoutId: Int = R.layout.activity_intro

    /**
     * Built lazily on first access. It wraps the intro content layout in the sliding panel layout,
     * and onCreate reads slidingPanelView from it.
     */
    override val inflater by lazy {
        CoreInflater(this)
            .withSlidingPanel(
                R.layout.layout_intro_sliding_panel,
                R.layout.layout_intro_content
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareArrowRotation(inflater.slidingPanelView)
        (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup)?.executeOnAllChildViews {
            if (it is TextView) {
                it.text = it.text.toString().lowercase()
            }
        }

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)

        // Both fades last 2000 ms, and the loop waits exactly this long between the fade-out and
        // the fade-in.
        fadeInAnimation!!.duration = ANIMATION_DURATION
        fadeOutAnimation!!.duration = ANIMATION_DURATION

        // The logos dialog appears only on the first launch. The flag is saved right after show(),
        // so the dialog counts as seen even if it is never closed.
        if(!ApplicationPreferences().wasBailoutLogosSeen){
            IntroBailoutDialog().show(supportFragmentManager, "TAG")
            ApplicationPreferences().wasBailoutLogosSeen = true
        }
        findViewById<ImageView>(R.id.intro_language)?.onClick { languageDialog.show(supportFragmentManager, "TAG")}

        (BaseTreespotApplication.settings.pushSettings as? PushSettings.WithPush)?.let {
            // This runs only when push is configured. Registration must finish before the event
            // subscription starts, and an error in either step becomes ERROR, so the subscriber
            // logs a failure instead of the stream failing.
            it.pushFacade.register()
                .flatMap { _ ->
                    it.pushFacade.subscribeToEvent(ProjectSettings.PUSH_EVENT_NAME)
                }
                .onErrorReturnItem(PushApiResult.ERROR)
                .subscribe {
                    when (it) {
                        PushApiResult.SUCCESS -> BaseTreespotApplication.logger.pushSubscribeSuccessfully(ProjectSettings.PUSH_EVENT_NAME)
                        PushApiResult.ERROR -> BaseTreespotApplication.logger.pushSubscribeFail(ProjectSettings.PUSH_EVENT_NAME)
                    }
                }.let {
                    // The subscription is added to onDestroyCompositeDisposable rather than left
                    // unreferenced.
                    onDestroyCompositeDisposable.add(it)
                }
        }
    }

    /**
     * Time between runs of the loop. A run at t=0 starts the fade-out, swaps in and fades in the
     * new image at t=2 s, and the next run starts at t=10 s.
     */
    private val ANIMATION_DELAY = 10000L
    private val ANIMATION_DURATION = 2000L

    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null

    private val parallax_drawables = listOf(R.drawable.intro_background_1, R.drawable.intro_background_2)

    private var currentIndex = 0

    private val handler = Handler()
    // Alternates the intro background image with a fade, rescheduling itself
    private val runnableCode = object : Runnable {
        override fun run() {
            // Flips 0 to 1 and 1 to 0, so the two drawables alternate.
            if (currentIndex == 0) currentIndex = 1 else currentIndex = 0

            findViewById<ParallaxImageView>(R.id.parallax_image_view).startAnimation(fadeOutAnimation)
            // The new image fades in once the fade-out has run.
            handler.postDelayed({
                findViewById<ParallaxImageView>(R.id.parallax_image_view).setImageResource(parallax_drawables[currentIndex])
                findViewById<ParallaxImageView>(R.id.parallax_image_view).startAnimation(fadeInAnimation)
            }, ANIMATION_DURATION)

            // The loop keeps rescheduling itself until onStop removes runnableCode.
            handler.postDelayed(this, ANIMATION_DELAY)
        }
    }

    /**
     * Shows the flag for the current locale. Any locale other than en, pl or sk leaves the icon
     * unchanged.
     */
    fun setLanguageDrawable() {
        val currentLocale = LanguageManager.currentLocale
        if (currentLocale == Locale("en")){
            findViewById<ImageView>(R.id.intro_language).setImageResource(R.drawable.flag_en)
        }else if (currentLocale == Locale("pl")){
            findViewById<ImageView>(R.id.intro_language).setImageResource(R.drawable.flag_pl)
        }else if (currentLocale == Locale("sk")){
            findViewById<ImageView>(R.id.intro_language).setImageResource(R.drawable.flag_sk)
        }
    }

    /**
     * Starts the arrow's upward hint, ties its rotation and animation to the panel state, and
     * makes a tap on the arrow toggle the panel. Nothing happens if the panel view is null.
     */
    private fun prepareArrowRotation(slidingPanelView: FullScreenAwareSlidingPanel?) {
        slidingPanelView?.findViewById<ImageView>(R.id.intro_arrow)?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.transition_up_animation))

        slidingPanelView?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
            }

            // Only EXPANDED and COLLAPSED act here. Expanded turns the arrow to 180° and switches
            // to the downward hint, collapsed returns it to 0° with the upward hint, and every
            // other state is ignored.
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                newState?.let {
                    when (it) {
                        SlidingUpPanelLayout.PanelState.EXPANDED -> {
                            rotateArrow(slidingPanelView.findViewById(R.id.intro_arrow), 1.0f)
                            slidingPanelView.findViewById<ImageView>(R.id.intro_arrow).clearAnimation()
                            slidingPanelView.findViewById<ImageView>(R.id.intro_arrow)?.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.transition_down_animation))
                        }
                        SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                            rotateArrow(slidingPanelView.findViewById(R.id.intro_arrow), 0.0f)
                            slidingPanelView.findViewById<ImageView>(R.id.intro_arrow).clearAnimation()
                            slidingPanelView.findViewById<ImageView>(R.id.intro_arrow)?.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.transition_up_animation))
                        }
                        else -> Unit
                    }
                }
            }
        })

        slidingPanelView?.findViewById<ImageView>(R.id.intro_arrow)?.onClick {
            if (slidingPanelView.isExpanded) slidingPanelView.collapse() else slidingPanelView.expand()
        }

    }

    /**
     * The offset is scaled to degrees: 1.0 gives 180° and 0.0 gives 0°.
     */
    private fun rotateArrow(arrow: ImageView, slideOffset: Float) {
        arrow.rotation = 180 * slideOffset
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also finishes the activities below this one that share its affinity in
        // the task.
        finishAffinity()
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnableCode)
        findViewById<ParallaxImageView>(R.id.parallax_image_view).unregisterSensorManager()
    }

    override fun onResume() {
        super.onResume()
        // Removing the loop first keeps repeated resumes from running two loops at once.
        handler.removeCallbacks(runnableCode)
        handler.post(runnableCode)
        findViewById<ParallaxImageView>(R.id.parallax_image_view).registerSensorManager()
        setLanguageDrawable()
    }


}
