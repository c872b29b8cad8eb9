/*
 * Shows one quest task in a WebView. hasTaskId starts loading the task with the given id.
 * onViewCreated subscribes to the view model's task stream. Each task passes through the
 * overridable linkBeforeQuestTaskLoaded hook and is then bound on the main thread. Errors become
 * an activity failure state, and the subscription is kept in compositeDisposable. Events from the
 * binder are passed on to webViewCallback. evaluateJavascript runs a script in the same WebView.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.questTask

import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.binder.BaseQuestTaskBinder
import pl.norririo.framework.treespot_quest_framework.client.WebViewCallback
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.library.state.ResponseState

abstract class AbstractQuestTaskFragment : ArgumentProcessorFragment() {

    abstract val questTaskViewModel: AbstractQuestTaskViewModel
    abstract val questTaskBinder: BaseQuestTaskBinder
    /**
     * While this is null, binder events are dropped.
     */
    var webViewCallback: ((WebViewCallback) -> Unit)? = null

    override fun hasTaskId(taskId: Int, savedInstanceState: Bundle?) {
        super.hasTaskId(taskId, savedInstanceState)
        questTaskViewModel.loadQuestTask(taskId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map runs before observeOn, so the hook runs on the emitter's thread.
        val subscription = questTaskViewModel.questTaskEmitter
            .map { task -> linkBeforeQuestTaskLoaded(task) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { println("QUEST TASK LOADED $it") }
            .subscribe({ onQuestTaskLoaded(it) },
                {
                    // An error ends the subscription, so no later tasks reach the binder.
                    onLinkBeforeQuestTaskLoadedError(it)
                }
            )
        compositeDisposable.add(subscription)
    }

    open fun linkBeforeQuestTaskLoaded(questTask: QuestTask): QuestTask = questTask

    open fun onLinkBeforeQuestTaskLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    open fun onQuestTaskLoaded(questTask: QuestTask) {
        // This needs the view to exist and the layout to contain quest_task_web_view. Otherwise !!
        // or the lookup fails.
        val webView = view!!.findViewById<WebView>(R.id.quest_task_web_view)
        webView.webChromeClient = WebChromeClient()
        // The lambda reads webViewCallback each time it is called, so a callback set after binding
        // still gets events.
        questTaskBinder.bind(questTask) { webViewCallback?.invoke(it) }
    }

    /**
     * WebView requires this call on the UI thread. The script's result reaches callback as a
     * string.
     */
    fun evaluateJavascript(message: String, callback: (String) -> Unit) {
        view!!.findViewById<WebView>(R.id.quest_task_web_view)
            .evaluateJavascript(message, ValueCallback<String> { callback(it) })
    }



}
