package pl.norririo.framework.treespot_quest_framework.client

/**
 * What a task page asks for through its quest:// links.
 */
sealed class WebViewCallback {
    class FailCallback : WebViewCallback()
    class SuccessCallback : WebViewCallback()
    class QrCallback : WebViewCallback()
    class ArCallback : WebViewCallback()
    class YouTubeCallback : WebViewCallback()

    /**
     * The page asks for the answer to its question number index.
     */
    class PromptCallback(val index: Int) : WebViewCallback()
}
