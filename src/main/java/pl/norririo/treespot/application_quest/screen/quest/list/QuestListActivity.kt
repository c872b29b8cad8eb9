/*
 * Runs the quest list screen on top of BaseListActivity, supplying its filter fragment, filter and
 * quest view models, inflater, title and layout. On first creation it adds the user info fragment.
 * It then asks the list fragment to load quests, either at once or queued until that fragment's
 * view exists. Search-box text is streamed into the view model's name filter, and the back button
 * closes open panels before leaving the screen.
 */
package pl.norririo.treespot.application_quest.screen.quest.list

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.TitleProvider
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.filter.QuestFilterViewModel
import pl.norririo.library.animated_search_view_library.AnimatedSearchView
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_core.BaseListActivity
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.filter.FilterFragment
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.list.user_info.UserInfoFragment
import pl.norririo.treespot.application_quest.screen.quest.map.QuestMapActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.UserProfileActivity

class QuestListActivity : BaseListActivity() {

    override val filterFragment: Fragment by lazy { FilterFragment() }

    /**
     * ViewModelProviders.of(this) scopes the filter view model to this activity, and lazy delays
     * the lookup until first use, after the activity exists.
     */
    override val filterViewModel: BaseFilterViewModel by lazy {
        ViewModelProviders.of(this).get(QuestFilterViewModel::class.java)
    }

    /**
     * The cast expects the application to be a BaseTreespotApplication and throws otherwise; the
     * inflater is built with a sliding panel from two layouts and the list toolbar.
     */
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
            .withSlidingPanel(R.layout.sliding_panel, R.layout.sliding_panel_content)
            .withToolbar(R.layout.toolbar_list)
    }

    override val viewModel: AbstractQuestViewModel by lazy { ViewModelProviders.of(this).get(QuestViewModel::class.java) }

    /**
     * Each activity instance starts with a fresh QuestListFragment.
     */
    override var dataFragment: AbstractPostFragment = QuestListFragment()

    override val titleProvider: RxRelay<String> = TitleProvider.withSimple(R.string.outdoor_games)

    override val layoutId = R.layout.activity_quest_list

    private val userInfoFragment = UserInfoFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so replacing it again is not needed.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.user_info_container, userInfoFragment).commit()
        }

        val onViewCreatedTransmitter = dataFragment.onViewCreatedTransmitter
        // Lambda with a QuestListFragment receiver that calls loadList with an identity lambda, so
        // it can be run now or stored for later.
        val loadQuests: QuestListFragment.() -> Unit = {
            loadList { it }
        }
        // Loading is only arranged when the transmitter's fragment is a QuestListFragment;
        // otherwise nothing is loaded here.
        val fragment = onViewCreatedTransmitter.fragment
        if (fragment is QuestListFragment) {
            if (!onViewCreatedTransmitter.isViewCreated) {
                // The fragment's view isn't created yet, so the call is queued until it is
                @Suppress("UNCHECKED_CAST")
                (onViewCreatedTransmitter.fragmentRunnables as MutableList<Any>).add(loadQuests)
            } else {
                // The view already exists, so the load runs immediately on that fragment.
                fragment.loadQuests()
            }
        }

        findViewById<FrameLayout>(R.id.user_info_container).onClick {
            startWithDefaultAnimation(Intent(this@QuestListActivity, UserProfileActivity::class.java))
        }

        prepareFiltering()

        findViewById<ImageView>(R.id.map_button).onClick {
            startWithDefaultAnimation(Intent(this, QuestMapActivity::class.java))
        }
    }

    private fun prepareFiltering() {
        // RxTextView.textChanges emits the current text on subscribe and then every change, and
        // each value goes to the name filter relay.
        val disposable = RxTextView.textChanges(findViewById<AnimatedSearchView>(R.id.list_search_view).editText)
            .subscribeBy(
                onError = {
                    throw it
                },
                onNext = {
                    viewModel.nameFilterRelay.pushToRelay(it)
                }
            )
        // Adding the subscription to onDestroyCompositeDisposable lets it be disposed together
        // with the rest of that set.
        onDestroyCompositeDisposable.add(disposable)
    }

    override fun onResume() {
        super.onResume()

        // Levels are reloaded on every resume, including a return from the profile screen, not
        // only on creation.
        userInfoFragment.loadLevels()
    }

    /**
     * Back first collapses a visible sliding panel, then an expanded search view, and only falls
     * through to default behaviour when neither is open.
     */
    override fun onBackPressed() {
        if (inflater.slidingPanelView?.isVisible == true) {
            inflater.slidingPanelView?.collapse()
        } else if (findViewById<AnimatedSearchView>(R.id.list_search_view).isExpanded) {
            findViewById<AnimatedSearchView>(R.id.list_search_view).collapse()
        } else {
            super.onBackPressed()
        }
    }

}
