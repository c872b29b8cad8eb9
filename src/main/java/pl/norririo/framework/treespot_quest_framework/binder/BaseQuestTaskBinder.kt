/*
 * Shows one quest task either as generated HTML in a WebView or as a puzzle or panorama fragment
 * inside a FrameLayout container. bind chooses the path from the task type and, for FindPlace,
 * from the panorama type parsed out of the task's JSON data. Each path hides the other view, and
 * the HTML path also removes any fragment left in the container, so one binder can switch between
 * task kinds. Results reach the caller's callback, and correct or wrong sounds play through one
 * lazily created media manager.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.client.QuestWebViewClient
import pl.norririo.framework.treespot_quest_framework.client.WebViewCallback
import pl.norririo.framework.treespot_quest_framework.custom_fragment.panorama.PanoramaFragment
import pl.norririo.framework.treespot_quest_framework.custom_fragment.puzzle.PuzzleFragment
import pl.norririo.framework.treespot_quest_framework.entities.task.PanoramaData
import pl.norririo.framework.treespot_quest_framework.entities.task.PanoramaType
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestTask
import pl.norririo.framework.treespot_quest_framework.factory.QuestHtmlFactory

open class BaseQuestTaskBinder(
    itemView: View,
    val context: Context,
    private val fm: FragmentManager
) {
    /**
     * The stylesheet name is handed to QuestHtmlFactory when the task HTML is built.
     */
    val questCss = "quest.css"

    val taskWebView = itemView.findViewById<WebView?>(R.id.quest_task_web_view)
    val customFragment = itemView.findViewById<FrameLayout?>(R.id.custom_fragment)

    /**
     * It is created on first use, so no media manager is obtained until a sound plays.
     */
    val mediaManager: SimpleMediaManager by lazy {
        MediaManagerFactory.getMediaManager(BaseTreespotApplication.application)
    }

    fun bind(questTask: QuestTask, callback: (WebViewCallback) -> Unit) {
        // A lambda lets the FLAT panorama case and the default case share one path, which does
        // nothing when the layout has no WebView.
        val showDescription = {
            taskWebView?.let {
                handleDescription(it, questTask, callback)
            }
        }
        when (questTask.type) {
            QuestTaskType.Puzzle -> handlePuzzle(questTask, callback)
            QuestTaskType.FindPlace -> {
                val panoramaData = Gson().fromJson(questTask.data, PanoramaData::class.java)
                // Any panorama type other than FLAT or SPHERIC falls into the empty branch, so
                // nothing is shown and the callback is never wired.
                when (panoramaData.getPanoramaType()) {
                    PanoramaType.FLAT -> showDescription()
                    PanoramaType.SPHERIC -> handlePanorama(questTask, callback)
                    else -> {}
                }
            }
            else -> {
                showDescription()
            }
        }
    }

    private fun prepareCustomView() {
        customFragment?.visibility = View.VISIBLE
        taskWebView?.visibility = View.GONE
    }

    open fun handlePanorama(questTask: QuestTask, callback: (WebViewCallback) -> Unit) {
        prepareCustomView()
        val bundle = Bundle()
        bundle.putQuestTask(questTask)
        val panoramaFragment = PanoramaFragment()
        panoramaFragment.arguments = bundle
        // replace drops any fragment already in the container, and commit only schedules the
        // transaction.
        fm.beginTransaction()
            .replace(R.id.custom_fragment, panoramaFragment)
            .commit()
        panoramaFragment.panoramaCallback = {
            if (it) {
                callback(WebViewCallback.SuccessCallback())
                playSuccess()
            }
        }
    }

    open fun handlePuzzle(questTask: QuestTask, callback: (WebViewCallback) -> Unit) {
        prepareCustomView()
        val bundle = Bundle()
        bundle.putQuestTask(questTask)
        val puzzleFragment = PuzzleFragment()
        puzzleFragment.arguments = bundle
        fm.beginTransaction()
            .replace(R.id.custom_fragment, puzzleFragment)
            .commit()
        puzzleFragment.puzzleCallback = {
            if (it) {
                callback(WebViewCallback.SuccessCallback())
                playSuccess()
            }
        }
    }

    /**
     * Each call loads its sound resource into the shared manager again before starting it.
     */
    protected open fun playSuccess() {
        mediaManager.loadResourceMusic(R.raw.answer_correct)
        mediaManager.start()
    }

    protected open fun playFailure() {
        mediaManager.loadResourceMusic(R.raw.answer_wrong)
        mediaManager.start()
    }

    open fun handleDescription(taskWebView: WebView, questTask: QuestTask, callback: (WebViewCallback) -> Unit) {
        // Hiding the container and removing its fragment undoes handlePuzzle or handlePanorama, so
        // an earlier fragment does not stay alive behind the WebView.
        customFragment?.visibility = View.GONE
        fm.findFragmentById(R.id.custom_fragment)?.let {
            fm.beginTransaction()
                .remove(it)
                .commit()
        }
        taskWebView.visibility = View.VISIBLE
        // The view starts at zero size and opacity, so it grows and fades in over 500 ms;
        // ViewPropertyAnimator starts by itself without start().
        taskWebView.scaleX = 0f
        taskWebView.scaleY = 0f
        taskWebView.alpha = 0f
        taskWebView.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(500)
        taskWebView.webViewClient = QuestWebViewClient {
            // Failure and success callbacks play their sound before they are forwarded; any other
            // callback is forwarded with no sound.
            if (it is WebViewCallback.FailCallback) {
                playFailure()
                callback(it)
            } else if (it is WebViewCallback.SuccessCallback) {
                playSuccess()
                callback(it)
            } else {
                callback(it)
            }
        }
        taskWebView.settings.defaultTextEncodingName = "utf-8"
        taskWebView.settings.javaScriptEnabled = true
        taskWebView.settings.domStorageEnabled = true
        taskWebView.clearView()
        // The asset base URL lets relative references in the generated HTML resolve against the
        // app's assets folder.
        taskWebView.loadDataWithBaseURL(
            "file:///android_asset/",
            getQuestTaskHTML(questTask),
            "text/html",
            "utf-8",
            ""
        )
    }

    private fun getQuestTaskHTML(questTask: QuestTask): String {
        return QuestHtmlFactory().prepareQuestTaskHtml(context, questCss, questTask)
    }
}
