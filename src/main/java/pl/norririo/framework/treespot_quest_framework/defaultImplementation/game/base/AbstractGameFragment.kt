/*
 * Hosts a quest game: it swaps in the task fragment, builds or restores a GameManager, and wires
 * its streams to the binder and the task page. Current task, task result, game state and game end
 * are observed on the main thread and held in compositeDisposable. Page callbacks set a task's
 * result directly, or start the YouTube, QR or AR flows, whose results come back through
 * onActivityResult or ChestQuestResultTransmitter. The action button turns the current result into
 * skipping, via SkipTaskDialog, or into moving on, so onGameManagerReady must run before any of
 * this takes effect.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.you_tube.YouTubeActivity
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.ar.ChestQuestResultTransmitter
import pl.norririo.framework.treespot_quest_framework.binder.quiz.BaseQuizGameBinder
import pl.norririo.framework.treespot_quest_framework.client.WebViewCallback
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz.TaskResult
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask.AbstractQuestTaskFragment
import pl.norririo.framework.treespot_quest_framework.dialog.SkipTaskDialog
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestTask
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.android_utils_library.trimQuotes
import pl.norririo.library.location_provider_library.permission.PermissionManager
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

abstract class AbstractGameFragment : ArgumentProcessorFragment() {

    abstract val gameBinder : BaseQuizGameBinder
    abstract val questTaskFragment : AbstractQuestTaskFragment
    var gameFinishedListener : (()->Unit)? = null
    /**
     * Tag under which the skip dialog is shown in childFragmentManager.
     */
    private val skipTaskDialog = "skipTaskDialog"
    abstract val gameViewModel : GameViewModel

    /**
     * Built on first use from the fragment's context, so it must not be touched before the
     * fragment is attached.
     */
    protected val mediaManager: SimpleMediaManager by lazy {
        MediaManagerFactory.getMediaManager(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, restores included, so the task fragment is always the one
        // held by questTaskFragment.
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, questTaskFragment).commit()
        // A fresh start builds the game from arguments; a restore reuses the manager kept in
        // gameViewModel and rewires it instead.
        if(savedInstanceState == null){
            if (arguments != null) {
                arguments?.getGame()?.let { questGame ->
                    initializeGame(questGame)
                }
            }
        }else{
            // With no manager in the view model, a restored fragment subscribes to nothing.
            gameViewModel.gameManager?.let {
                onGameManagerReady(it)
                // After rewiring and startGame, the current result is put back to NORMAL.
                it.setCurrentTaskResult(TaskResult.NORMAL)
            }
        }
    }

    /**
     * Called only on a fresh start, with the game read from arguments.
     */
    abstract fun initializeGame(questGame: QuestGame)

    protected fun observeCurrentTask(
        gameManager : GameManager
    ){
        // Each task emission is applied through postMethodOnFragment, so the task fragment's view
        // exists when onQuestTaskLoaded runs.
        compositeDisposable.add(gameManager.observeCurrentTask()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOrThrow {
            // Runs now if the task fragment's view exists, otherwise once it is created
            questTaskFragment.postMethodOnFragment {
                onQuestTaskLoaded(it)
            }
        })
        compositeDisposable.add(gameManager.observeCurrentTaskResult()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOrThrow(CurrentTaskResultHandler(this, gameManager)))
    }

    /**
     * Called for every result emission, including null.
     */
    private class CurrentTaskResultHandler(
        private val fragment : AbstractGameFragment,
        private val gameManager: GameManager
    ): (TaskResult?)-> Unit {
        override fun invoke(result: TaskResult?) {
            // The action button shows the result and, when clicked, acts on it.
            result?.let { fragment.gameBinder.bindActionButton(it) }
            // A new listener replaces the old one on each emission, so a click always acts on the
            // latest result; with a null result the click does nothing.
            val action = TaskResultViewAction(fragment, gameManager, result)
            fragment.gameBinder.gameActionTextView?.setOnClickListener { action(it) }
        }
    }

    private class TaskResultViewAction(
        private val fragment: AbstractGameFragment,
        private val gameManager : GameManager,
        private val result : TaskResult?
    ): (View)-> Unit {
        override fun invoke(it: View) {
            result?.let {
                // NORMAL means no result yet, so the click offers a skip; SUCCESS and FAIL pass
                // that result on to moveToNextTask. Any other value is ignored.
                when(it){
                    TaskResult.NORMAL -> {
                        // The dialog's skipTask is set in onAttachFragment when it attaches.
                        SkipTaskDialog().show(fragment.childFragmentManager, fragment.skipTaskDialog)
                    }
                    TaskResult.SUCCESS -> {
                        gameManager.moveToNextTask(it)
                    }
                    TaskResult.FAIL -> {
                        gameManager.moveToNextTask(it)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Every subscription and the web view callback are in place before startGame is called.
     */
    protected fun onGameManagerReady(gameManager: GameManager) {
        observeCurrentTask(gameManager)
        observeGame(gameManager)
        prepareWebViewCallback(gameManager)
        gameManager.startGame()
    }

    abstract fun onGameFinished(questPlayGame: QuestPlayGame, questGame: QuestGame)

    protected fun observeGame(gameManager : GameManager) {
        compositeDisposable.add(gameManager.observeGame().observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeOrThrow {
            gameBinder.bindGame(it)
        })
        // Each finish event hands the play record and the manager's QuestGame to the subclass.
        compositeDisposable.add(gameManager.observeOnGameFinished().observeOn(AndroidSchedulers.mainThread()).subscribeOrThrow {
            onGameFinished(it, gameManager.questGame)
        })
    }

    protected fun prepareWebViewCallback(gameManager : GameManager) {
        // Replaces any earlier callback on the task fragment, so only the latest manager receives
        // page events.
        questTaskFragment.webViewCallback = {
            when(it){
                is WebViewCallback.FailCallback -> {
                    // Reads the page's answers into the current task, finalizes the page, then
                    // marks the task failed.
                    questTaskFragment.evaluateJavascript("Quest.answers()") {answers->
                        gameManager.questGame.currentTask?.answers = answers.split(*charArrayOf()).map { it.trimQuotes() }.toTypedArray()
                    }
                    questTaskFragment.evaluateJavascript("Quest.finalize()"){}
                    gameManager.setCurrentTaskResult(TaskResult.FAIL)
                }
                is WebViewCallback.SuccessCallback -> {
                    // Same steps as the fail branch, ending with SUCCESS.
                    questTaskFragment.evaluateJavascript("Quest.answers()") {answers->
                        gameManager.questGame.currentTask?.answers = answers.split(*charArrayOf()).map { it.trimQuotes() }.toTypedArray()
                    }
                    questTaskFragment.evaluateJavascript("Quest.finalize()"){}
                    gameManager.setCurrentTaskResult(TaskResult.SUCCESS)
                }
                is WebViewCallback.PromptCallback -> {

                }
                is WebViewCallback.YouTubeCallback -> {
                    // Opens the current task's attachment as a video URL; with no current task an
                    // empty string is used.
                    val bundle = Bundle()
                            .putURL(gameManager.questGame.currentTask?.attachment ?: "")
                    context.startWithBundle(bundle, YouTubeActivity::class.java)

                }
                is WebViewCallback.QrCallback -> {
                    // Casts context to FragmentActivity; each permission emission starts a scan
                    // whose result arrives in onActivityResult.
                    val activity = context as FragmentActivity
                    PermissionManager(activity).cameraPermission.subscribeBy(onNext = CameraPermissionHandler(this))
                }
                is WebViewCallback.ArCallback ->{
                    // Takes only the current task, packs it into a bundle and asks the project
                    // navigator to run it under RUN_AR_TASK.
                    gameViewModel.gameManager?.observeCurrentTask()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.take(1)
                        ?.subscribe(Consumer {
                            val bundle = Bundle()
                            bundle.putQuestTask(it)
                            BaseTreespotApplication.projectNavigator.invoke(context, RUN_AR_TASK, bundle)
                        }, Consumer<Throwable> { }
                        )
                        ?.addTo(compositeDisposable)
                    // Listens for the AR chest result, which marks the task successful through
                    // ChestQuestResultHandler.
                    ChestQuestResultTransmitter.observeChestQuestResult().subscribeOrThrow(
                        ChestQuestResultHandler(this)
                    ).addTo(compositeDisposable)
                }
            }
        }
    }

    /**
     * Starts the scanner on any emitted value, without looking at it; the request code is the one
     * parseActivityResult expects.
     */
    private class CameraPermissionHandler(private val fragment : AbstractGameFragment) : (Any)->Unit {
        override fun invoke(it: Any) {
            fragment.startActivityForResult(IntentIntegrator(fragment.activity).createScanIntent(), IntentIntegrator.REQUEST_CODE)
        }
    }

    private class ChestQuestResultHandler(private val fragment : AbstractGameFragment) : (String)->Unit {
        override fun invoke(it: String) {
            // If the view model holds no manager, the result is neither applied nor reset.
            fragment.gameViewModel.gameManager?.let { gameManager ->
                gameManager.setCurrentTaskResult(TaskResult.SUCCESS)
                ChestQuestResultTransmitter.reset()
            }
        }
    }

    /**
     * Reloads the sound resource on every call before starting playback.
     */
    internal fun playSound(){
        mediaManager.loadResourceMusic(R.raw.arrive)
        mediaManager.start()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Dialogs recreated after a restore get their skip action here too; confirming advances
        // with SKIPPED.
        if(childFragment is SkipTaskDialog){
            childFragment.skipTask = {
                gameViewModel.gameManager?.moveToNextTask(TaskResult.SKIPPED)
            }
        }
    }
    companion object {
        /**
         * Action tag the project navigator receives to start the AR task.
         */
        val RUN_AR_TASK = ActionTag("RUN AR")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes other than the scanner's, and
        // contents may itself be null.
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        val scannedCode = if (result != null) result.contents else ""

        // Compares against the current task only once, through take(1), rather than on every later
        // task change.
        gameViewModel.gameManager?.let {
            it.observeCurrentTask()
                .observeOn(AndroidSchedulers.mainThread())
                .take(1).subscribe(
                    ActivityResultHandler(it, scannedCode),
                    ActivityResultErrorHandler
                )
        }
    }

    private class ActivityResultHandler(
        private val gameManager : GameManager,
        private val scannedCode : String?
    ) : Consumer<QuestTask> {
        /**
         * With attachment "A1", a scan of "A1" gives SUCCESS; any other or null code gives FAIL.
         */
        override fun accept(task: QuestTask) {
            gameManager.setCurrentTaskResult(
                if (task.attachment == scannedCode) TaskResult.SUCCESS else TaskResult.FAIL
            )
        }
    }

    /**
     * Errors from the one-shot task lookup are dropped, so no result is set.
     */
    private object ActivityResultErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
        }
    }

}
