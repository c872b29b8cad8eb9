/*
 * Shows a quest's details. On start, it asks the view model to load the quest whose id is in the
 * arguments. Once the view exists, it subscribes to the view model's quest-and-play stream and
 * feeds each pair through an overridable hook into loadQuest on the main thread. loadQuest checks
 * that every task's media is present, and if not it starts a download and watches the background
 * task service until it settles. It can also track the user's location to rebind the distance,
 * wires the photo to the gallery, renders the HTML description and hands the pair to the binder.
 * All subscriptions end with compositeDisposable, and a newer quest replaces the location and
 * media ones.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.detail

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.WebView
import android.widget.ImageView
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskServiceState
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.gallery.QuestGalleryActivity
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.framework.treespot_quest_framework.extensions.questId
import pl.norririo.library.location_provider_library.extensions.isTheSame
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.state.ResponseState
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

/**
 * Subclasses supply the view model and binder. Every layout lookup here is null-safe, so a layout
 * lacking one of the ids just skips that step.
 */
abstract class AbstractQuestDetailFragment : ArgumentProcessorFragment() {

    abstract val questViewModel: AbstractQuestViewModel
    abstract val questBinder: BaseQuestBinder

    /**
     * Looked up in the current view on each access; null while the fragment has no view.
     */
    protected open val photoImageView: ImageView? get() = view?.findViewById<ImageView>(R.id.quest_photo)
    protected open val detailDescriptionWebView: WebView? get() = view?.findViewById<WebView>(R.id.quest_description_web_view)
    protected open val detailScrollPanel: View? get() = view?.findViewById<View>(R.id.quest_scroll_panel)

    // The latest quest's location and media download subscriptions; the next quest disposes them.
    private val locationUpdates = SerialDisposable().also { compositeDisposable += it }
    private val mediaDownloadStates = SerialDisposable().also { compositeDisposable += it }

    companion object {
        /**
         * Tag handed to the project navigator to start the media download for a quest id.
         */
        val LOAD_QUEST_TASK = ActionTag("LOAD_QUEST_TASK")
    }

    /**
     * When false, loadQuest starts no location stream, so this class never rebinds the distance.
     */
    open val observeLocation: Boolean = true

    /**
     * This runs on every start, not only the first, so coming back to the fragment reloads the
     * quest. Missing arguments or an id of zero load nothing.
     */
    override fun onStart() {
        super.onStart()
        arguments?.questId?.takeIf { it != 0 }?.let { questId ->
            questViewModel.loadQuest(questId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // map runs before observeOn, so the hook runs on the emitter's thread. A throw there ends
        // this subscription and goes to onLinkBeforeQuestLoadedError.
        compositeDisposable += questViewModel.questWithPlayEmitter
                .map { linkBeforeQuestLoaded(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadQuest(it) }, { onLinkBeforeQuestLoadedError(it) })
    }

    /**
     * Returns the pair unchanged by default; overrides may adjust it before it reaches the UI.
     */
    open fun linkBeforeQuestLoaded(quest_quest_play: Pair<Quest, QuestPlay?>): Pair<Quest, QuestPlay?> = quest_quest_play

    open fun onLinkBeforeQuestLoadedError(it: Throwable) {
        // Puts the screen into a failure state that carries the error's localized message.
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    /**
     * Runs for each emission, so a re-emitted quest re-validates media, replaces the location and
     * download subscriptions, and reassigns the photo click listener.
     */
    protected open fun loadQuest(quest_quest_play: Pair<Quest, QuestPlay?>) {
        validateQuest(quest_quest_play.first.id, quest_quest_play.first.getQuestTaks())
        if (observeLocation) {
            observeLocation(quest_quest_play.first)
        }
        photoImageView?.onClick {
            val bundle = Bundle()
            // The gallery opens on this one quest, at position 0 of a one-element id array.
            val ids = intArrayOf(quest_quest_play.first.id)
            bundle.putInt("POSITION", 0)
            bundle.putIntArray("IDS", ids)
            bundle.putString("type", "quest")
            context.startWithBundle(bundle, QuestGalleryActivity::class.java)
        }
        detailDescriptionWebView?.let {
            prepareDescription(detailScrollPanel, it, quest_quest_play.first.description)
        }
        onQuestLoaded(quest_quest_play)
    }

    /**
     * Flattens the tasks of all games into one list. Null games or null task lists add nothing, so
     * a quest without games gives an empty list.
     */
    private fun Quest.getQuestTaks(): List<QuestTask> {
        val list = mutableListOf<QuestTask>()
        games?.forEach {
            it.tasks?.let { list.addAll(it) }
        }
        return list
    }

    /**
     * When validation passes, only the buttons show. Otherwise the missing-media and progress
     * layouts show, a download starts, and the check is repeated when the background task service
     * reports idle or error.
     */
    protected open fun validateQuest(questId: Int, tasks: List<QuestTask>) {
        val validate = QuestMediaValidator().validate(tasks)

        prepareBottomLayout(validate)

        if (!validate) {
            prepareLoadingMediaLayout(true)

            downloadQuestMedia(questId)

            // Set by WORKING. If the service reports IDLE before any WORKING, the progress layout
            // stays visible while the bottom layout is still refreshed.
            var hadLoading = false

            mediaDownloadStates.set(TaskEmitter.BackgroundTaskEmitter
                    .observeServiceState
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOrThrow {
                        when (it) {
                            is TaskServiceState.WORKING -> hadLoading = true
                            TaskServiceState.IDLE -> {
                                // Re-checks the same task list, so the buttons appear once the
                                // downloaded files are present.
                                val validate = QuestMediaValidator().validate(tasks)
                                if (hadLoading) {
                                    prepareLoadingMediaLayout(false)
                                }
                                prepareBottomLayout(validate)
                            }
                            is TaskServiceState.ERROR -> {
                                // On error the progress layout is left as it is; only the bottom
                                // layout is refreshed.
                                val validate = QuestMediaValidator().validate(tasks)
                                prepareBottomLayout(validate)
                            }
                        }

                    })
        }
    }

    private fun downloadQuestMedia(questId: Int) {
        BaseTreespotApplication.projectNavigator(context, LOAD_QUEST_TASK, Bundle().putQuestId(questId))
    }

    /**
     * The progress and error layouts are shown one at a time: while processing, progress shows and
     * error hides, otherwise the error layout becomes visible.
     */
    private fun prepareLoadingMediaLayout(processing: Boolean) {
        view?.findViewById<View>(R.id.progress_layout)?.visibility = if (processing) VISIBLE else GONE
        view?.findViewById<View>(R.id.error_layout)?.visibility = if (processing) GONE else VISIBLE
    }

    /**
     * The buttons and the missing-media layout are likewise shown one at a time, chosen by the
     * media check.
     */
    private fun prepareBottomLayout(hasAllMedia: Boolean) {
        view?.findViewById<View>(R.id.buttons_layout)?.visibility = if (hasAllMedia) VISIBLE else GONE
        view?.findViewById<View>(R.id.missing_media_layout)?.visibility = if (hasAllMedia) GONE else VISIBLE
    }

    open fun prepareDescription(view: View?, detailDescriptionWebView: WebView, description: String) {
        val fontSettings = BaseTreespotApplication.settings.fontSettings
        // The client is given the scroll panel that loadQuest passes in as view.
        detailDescriptionWebView.webViewClient = CustomWebViewClient(BaseTreespotApplication.application, view)

        val settings = detailDescriptionWebView.getSettings()
        settings.defaultTextEncodingName = "utf-8"
        // The decorator wraps the description with justified text, no horizontal scroll and the
        // app's font path, font, color and size. The result is loaded as UTF-8 HTML with a null
        // base URL.
        detailDescriptionWebView.loadDataWithBaseURL(null, WebViewDecorator().removeHorizontalScroll()
                .setTextAligment("justify")
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                .build(description), "text/html", "UTF-8", null)
    }

    open fun onQuestLoaded(quest_quest_play: Pair<Quest, QuestPlay?>) {
        questBinder.bind(quest_quest_play)
    }

    private fun observeLocation(data: Quest) {
        // Requests updates at balanced-power priority, with the interval and fastest-interval
        // values passed through toMilis, and subscribes on the computation scheduler.
        locationUpdates.set(observeUserLocation(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setFastestInterval(10L.toMilis()).setInterval(30L.toMilis()))
                .subscribeOn(Schedulers.computation())
                .flatMap {
                    // Non-success location states are dropped instead of ending the stream.
                    // Consecutive fixes that isTheSame judges equal are then filtered out, so the
                    // binder is not rebound for duplicates.
                    when (it) {
                        is LocationState.Success -> Observable.just(it.location)
                        else -> Observable.empty<Location>()
                    }
                }.distinctUntilChanged { t1, t2 ->
                    t1.isTheSame(t2)
                }
                // placeholder location so the distance gets bound before the first real fix
                .startWith(Location("fake_provider"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            throw it
                        }
                ) {
                    // Distance is computed against each location, including the initial
                    // placeholder, and only the second element of the returned pair goes to the
                    // binder.
                    val distanceFromUser = data.calculateDistanceFromUser(it)
                    questBinder.rebindDinstanceFromUser(distanceFromUser.second)
                })
    }

}
