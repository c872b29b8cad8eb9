/*
 * Wires the app's navigation drawer and intro screen to their destination screens, and reacts to a
 * few action tags sent from quest, audioguide and game screens. Each menu handler builds a Bundle
 * of category, task and display extras and starts an Activity through the framework's start
 * helpers. initCustomViews binds the layout's optional buttons, and invoke lets the base navigator
 * act before adding its own handling. QR scanning first checks camera permission and only then
 * launches the scanner.
 */
package pl.norririo.treespot.stary_sacz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import io.reactivex.rxkotlin.subscribeBy

import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.framework.treespot_framework.extensions.putCategoryId
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putSlug
import pl.norririo.framework.treespot_framework.extensions.startWithItemId
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail.AbstractQuestDetailFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.location_provider_library.permission.PermissionManager
import pl.norririo.library.view_utils_library.longToast
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_audioguide.AudioguideActivity
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment
import pl.norririo.treespot.application_basic.screen.article.ArticleEventListActivity
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyListActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.application_core.ProjectSettings
import pl.norririo.treespot.application_quest.screen.quest.list.QuestListActivity
import pl.norririo.treespot.application_quest.screen.quest_game.list.QuestGameListActivity
import pl.norririo.treespot.application_settings.SettingsActivity
import pl.norririo.treespot.stary_sacz.service.BackgroundTaskService
import com.google.zxing.integration.android.IntentIntegrator
import ar.ChestArActivity

/**
 * The intro activity class is read from the application settings at construction, so those
 * settings must be ready before this navigator is created.
 */
class CustomTreespotNavigator : TreespotNavigator(BaseTreespotApplication.settings.introActivityClass) {

    /**
     * Opens the event list as ARTICLE items from the events category id, loaded by category id
     * rather than by type.
     */
    override val onEventClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(ProjectSettings.EVENTS_CATEGORY_ID).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
        context.startWithDefaultAnimation(Intent(context, ArticleEventListActivity::class.java).apply { putExtras(bundle) })
    }

    /**
     * Trips are loaded by category type, not id, so every TRIP item reaches the list; the extra
     * argument to putTask is passed through as it stands.
     */
    override val onTripClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putCategoryType(CategoryType.TRIP).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1)
        context.startWithDefaultAnimation(Intent(context, TripListActivity::class.java).apply { putExtras(bundle) })
    }

    /**
     * The place list gets only a category type and no task, so CategoryLegacyListActivity must
     * decide how to load it from the type alone.
     */
    override val onPlaceClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putCategoryType(CategoryType.PLACE)
        context.startWithDefaultAnimation(Intent(context, CategoryLegacyListActivity::class.java).apply { putExtras(bundle) })
    }

    /**
     * The global map receives the router preparation task, three map tasks and the POIS update
     * strategy in one bundle; dropping one of them removes that behaviour from the map screen.
     */
    override val onMapClick: (Context) -> Unit = { context ->
        val bundle = Bundle()
                .putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
                .putTask(GlobalMapTasks.SHOW_ALL_POIS)
                .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                .putTask(GlobalMapTasks.ENABLE_POI_FILTER)
                .putMapUpdateStrategy(MapUpdateStrategy.POIS)

        context.startWithDefaultAnimation(Intent(context, GlobalMapActivity::class.java).apply { putExtras(bundle) })
    }

    override val onPlannerClick: (Context) -> Unit = { context ->
        context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
    }

    /**
     * The About screen gets a localized title, the app version and a fixed slug, and is started
     * with startWithBundle rather than an explicit Intent.
     */
    override val onAboutClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putTitle(context.getString(R.string.about_application)).putVersion(ApplicationSettings.applicationVersion).putSlug("app-info")
        context.startWithBundle(bundle, AboutAppActivity::class.java)
    }

    override val onSettingsClick: (Context) -> Unit = { context ->
        context.startWithDefaultAnimation(Intent(context, SettingsActivity::class.java))
    }

    /**
     * Shows the privacy policy in the in-app WebViewActivity with a localized title and a fixed
     * address.
     */
    override val onPolicyPrivacyClick: (Context) -> Unit = { context ->
        val bundle = Bundle().putTitle(context.getString(R.string.policy_privacy)).putURL("http://vendor.example/polityka-prywatnosci")
        context.startWithBundle(bundle, WebViewActivity::class.java)
    }

    /**
     * super runs first so the base bindings are in place. Every lookup uses ?. so a button missing
     * from the current layout is skipped, which lets one method serve both the intro and the
     * drawer layouts.
     */
    override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {
        super.initCustomViews(context, activityView, clear)
        activityView.findViewById<View>(R.id.drawer_qr_codes)?.apply {
            onClick { startQrCodes(context) }
        }
        activityView.findViewById<View>(R.id.intro_qr_codes)?.apply {
            onClick { startQrCodes(context) }
        }
        activityView.findViewById<View>(R.id.intro_quests)?.apply {
            onClick { context.startWithDefaultAnimation<QuestListActivity>() }
        }
        activityView.findViewById<View>(R.id.drawer_quests)?.apply {
            // Drawer entries call clearStackStartIntro before starting the target, while the
            // matching intro entries start it directly; the target must be started after that
            // call.
            onClick {
                clearStackStartIntro(context)
                context.startWithDefaultAnimation<QuestListActivity>()
            }
        }
        activityView.findViewById<View>(R.id.intro_quizzes)?.apply {
            onClick { context.startWithDefaultAnimation<QuestGameListActivity>() }
        }
        activityView.findViewById<View>(R.id.drawer_quizzes)?.apply {
            onClick {
                clearStackStartIntro(context)
                context.startWithDefaultAnimation<QuestGameListActivity>()
            }
        }
        activityView.findViewById<View>(R.id.drawer_audioguide)?.apply {
            onClick {
                clearStackStartIntro(context)
                context.startWithDefaultAnimation<AudioguideActivity>()
            }
        }
        activityView.findViewById<View>(R.id.intro_audioguide)?.apply {
            onClick { context.startWithDefaultAnimation<AudioguideActivity>() }
        }

        activityView.findViewById<View>(R.id.drawer_about_region)?.apply {
            onClick {
                clearStackStartIntro(context)
                // This bundle matches the one built for intro_about_region below, so a change to
                // the category or task has to be made in both places.
                val bundle = Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(ProjectSettings.ABOUT_REGION_CATEGORY_ID).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
                context.startWithDefaultAnimation(Intent(context, ArticleListActivity::class.java).apply { putExtras(bundle) })
            }
        }
        activityView.findViewById<View>(R.id.intro_about_region)?.apply {
            onClick {
                val bundle = Bundle().putCategoryType(CategoryType.ARTICLE).putCategoryId(ProjectSettings.ABOUT_REGION_CATEGORY_ID).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
                context.startWithDefaultAnimation(Intent(context, ArticleListActivity::class.java).apply { putExtras(bundle) })
            }
        }
    }

    /**
     * Changing a tag here does not replace the base handling, because super.invoke has already run
     * for that tag.
     */
    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        // The base class handles the tag first; the branches below add behaviour for three tags and
        // ignore all others.
        super.invoke(context, tag, bundle)

        if (tag == AbstractQuestDetailFragment.LOAD_QUEST_TASK) {
            // Asks BackgroundTaskService to update media for one quest. A null bundle gives quest
            // id 0, and the service is still started with that id.
            val serviceBundle = Bundle().putQuestId(bundle?.getQuestId() ?: 0).putServiceTask(QuestTaskConstants.UPDATE_MEDIA_FOR_SINGLE_QUEST_TASK, 1)
            BackgroundTaskService.start(context, serviceBundle)
        } else if (tag == AudioGuideMapFragment.PLACE_DETAIL_ACTION_TAG) {
            // Opens the detail screen for the tapped audioguide place. A missing bundle falls back
            // to item id 0.
            context.startWithItemId<ItemDetailActivity>(bundle?.getItemId() ?: 0)
        } else if (tag == AbstractGameFragment.RUN_AR_TASK) {
            // Passes the caller's extras on to the AR screen unchanged, or an empty Bundle when
            // none arrived, so startWithBundle never receives null.
            context.startWithBundle(bundle ?: Bundle(), ChestArActivity::class.java)
        }
    }

    /**
     * Both QR buttons lead here. The permission manager needs a FragmentActivity, so a plain
     * Context does nothing and shows no message.
     */
    private fun startQrCodes(context: Context) {
        if (context is FragmentActivity) {
            // Acts on each emitted permission result instead of only the first one, so every later
            // emission either launches the scanner again or shows the toast again.
            PermissionManager(context).cameraPermission.subscribeBy(
                    onNext = { hasAccess ->
                        if (hasAccess) {
                            // ZXing's IntentIntegrator opens the scanner with the beep turned off,
                            // and the scan result comes back to the hosting activity's result
                            // callback, not to this navigator.
                            IntentIntegrator(context).apply { setBeepEnabled(false) }.initiateScan()
                        } else context.longToast(context.getString(R.string.msg_require_camera))
                    }
            )
        }
    }
}
