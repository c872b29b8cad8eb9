/*
 * Serves the task page and the app's assets from a MockWebConnection under one host, loads the
 * page in HtmlUnit's WebClient, then types and clicks as a user would. Each navigation the page
 * makes goes first to QuestWebViewClient. The callbacks it fires are recorded as class names in
 * results, and each test checks their order.
 */
package pl.norririo.framework.treespot_quest_framework.factory

import org.htmlunit.MockWebConnection
import org.htmlunit.WebClient
import org.htmlunit.WebRequest
import org.htmlunit.WebWindow
import org.htmlunit.html.HtmlInput
import org.htmlunit.html.HtmlPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.treespot_quest_framework.client.QuestWebViewClient
import pl.norririo.framework.treespot_quest_framework.client.WebViewCallback
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType
import java.net.URL

/**
 * The task page that QuestHtmlFactory builds, with the app's quest.js, jquery.js and quest.css, run
 * in a headless browser (Robolectric's WebView runs no script). Its links go to QuestWebViewClient.
 */
@RunWith(RobolectricTestRunner::class)
class QuestTaskPageTest {

    private val results = mutableListOf<String?>()
    /**
     * Records the simple class name of each callback, in order.
     */
    private val questClient = QuestWebViewClient { results += it::class.simpleName }

    private val browser = object : WebClient() {
        // Navigations the quest client takes over are not loaded; any other goes through normally.
        override fun download(window: WebWindow, target: String, request: WebRequest, checkHash: Boolean, attachment: String?, description: String) {
            if (!questClient.shouldOverrideUrlLoading(null, request.url.toString()))
                super.download(window, target, request, checkHash, attachment, description)
        }
    }

    private fun open(task: QuestTask): HtmlPage {
        val app = RuntimeEnvironment.getApplication()
        val server = MockWebConnection()
        for (asset in listOf("jquery.js", "quest.js", "quest.css"))
            // Assets are read from the app's assets and served as text/javascript or text/css
            // according to their ending.
            server.setResponse(URL("http://quest.test/$asset"), app.assets.open(asset).reader().readText(), "text/" + if (asset.endsWith("js")) "javascript" else "css")
        server.setResponse(URL("http://quest.test/task"), QuestHtmlFactory().prepareQuestTaskHtml(app, "quest.css", task))
        // Each call to open swaps in a connection that serves the new task page.
        browser.webConnection = server
        // jQuery runs Quest.init on a timer once the page has loaded.
        return browser.getPage<HtmlPage>("http://quest.test/task").also { browser.waitForBackgroundJavaScript(5000) }
    }

    @Test
    fun typedAnswerFailsWhenWrongAndSucceedsWhenRight() {
        // The task's data lists the accepted answers as JSON.
        val page = open(QuestTask(1, type = QuestTaskType.Text, data = """{"answers": ["1257"]}"""))
        page.querySelector<HtmlInput>("input").value = "1300"
        page.getElementsByTagName("button")[0].click<HtmlPage>()
        page.querySelector<HtmlInput>("input").value = " 1257 "
        // The first answer fails; the same number with spaces around it succeeds.
        page.getElementsByTagName("button")[0].click<HtmlPage>()
        assertEquals(listOf(WebViewCallback.FailCallback::class.simpleName, WebViewCallback.SuccessCallback::class.simpleName), results)
        // Answers are returned as typed, spaces included.
        assertEquals(" 1257 ", page.executeJavaScript("Quest.answers()").javaScriptResult)
        // The game's finalize after the result leaves no answers for a puzzle shown over this page.
        page.executeJavaScript("Quest.finalize()")
        assertEquals("", page.executeJavaScript("Quest.answers()").javaScriptResult)
    }

    @Test
    fun promptLinkWithoutANumberIsIgnored() {
        // Both links are taken over, yet neither fires a callback.
        assertEquals(listOf(true, true), listOf("quest://prompt?", "quest://prompt?x").map { questClient.shouldOverrideUrlLoading(null, it) })
        assertEquals(emptyList<String?>(), results)
    }

    @Test
    fun quizChoiceIsCheckedAgainstTheCorrectOnes() {
        val page = open(QuestTask(2, type = QuestTaskType.Quiz, data = """{"answers": ["Kinga", "Jadwiga"], "correct": [0]}"""))
        // Button 1 (Jadwiga) is not among the correct answers and fails; button 0 (Kinga) is index
        // 0 and succeeds.
        page.getElementsByTagName("button")[1].click<HtmlPage>()
        page.getElementsByTagName("button")[0].click<HtmlPage>()
        assertEquals(listOf(WebViewCallback.FailCallback::class.simpleName, WebViewCallback.SuccessCallback::class.simpleName), results)
    }
}
