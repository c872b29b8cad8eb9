package pl.norririo.framework.treespot_quest_framework.factory

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings

class QuestHtmlFactory {

    fun prepareQuestTaskHtml(context: Context, cssFileName: String, questTask: QuestTask): String {
        val htmlBuilder = StringBuilder()
        htmlBuilder.append("<html><head>")
        // The viewport width is the display width in pixels from getScreenWidth, not a CSS
        // keyword.
        htmlBuilder.append("<meta name='viewport' content='width=").append(getScreenWidth(context)).append(", initial-scale=1'>")
        htmlBuilder.append("<script src='./jquery.js'></script>")
        htmlBuilder.append("<script src='./quest.js'></script>")

        // An empty name skips the link tag entirely rather than emitting an empty href.
        if (cssFileName != "") {
            htmlBuilder.append("<link rel='stylesheet' type='text/css' href='").append(cssFileName).append("'/>\n")
        }
        // Strings passed through JSONObject.quote become escaped JS string literals, while type,
        // id and required are written raw. The language falls back to "pl" when currentLocale is
        // null, and photo_name and audio_name both get the same getTaskMediaFile value.
        htmlBuilder.append("<script>\n")
            .append("Quest.base_url =\"").append(BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST).path).append("/\"").append("\n")
            .append("Quest.lang =\"").append(LanguageManager.currentLocale?.language ?: "pl").append("\"").append("\n")
            .append("Quest.type = ").append(questTask.type.index).append("\n")
            .append("Quest.task_id= ").append(questTask.id).append("\n")
            .append("Quest.required = ").append(questTask.required).append("\n")
            .append("Quest.inlineTextInput = ").append(true).append("\n")
            .append("Quest.attachment = ").append(JSONObject.quote(questTask.attachment.toString())).append("\n")
            .append("Quest.photo_name = ").append(JSONObject.quote(AbstractQuestSettings.getTaskMediaFile(questTask).toString())).append("\n")
            .append("Quest.audio_name = ").append(JSONObject.quote(AbstractQuestSettings.getTaskMediaFile(questTask).toString())).append("\n")

        if (questTask.data.isNotEmpty()) {
            // Data that parses as neither object nor array leaves Quest.data unset, with no error.
            if (isJSONValid(questTask.data))
                // Re-serializing normalizes the text, for example "[1, 2]" is written as "[1,2]".
                htmlBuilder.append("Quest.data =").append(toJsonLiteral(questTask.data)).append("\n")
        }

        htmlBuilder.append("Quest.prompt = function(i, answer) { document.location = 'quest://prompt?' + i };\n")
            .append("Quest.playYouTube = function() { document.location = 'quest://youTube'};\n")
            .append("Quest.onComplete = function() { document.location = 'quest://success'};\n")
            .append("Quest.onError = function() { document.location = 'quest://fail'};\n")
            .append("Quest.onQRCodeScan = function() { document.location = 'quest://qr'};\n")
            .append("Quest.runAR = function() { document.location = 'quest://ar'};\n")
            .append("$(function() { Quest.init() })")
            .append("</script><body>")

        // Newlines become <br /> tags; the text is otherwise inserted unchanged.
        val taskText = questTask.text.replace("\n", "<br />")
        return htmlBuilder.append("<div id='text-media'></div>")
            .append("<div id='text'>").append(taskText).append("</div>")
            .append("<div id='media'></div>")
            .append("<div id='quiz'></div>")
            .append("</body></html>").toString()
    }

    /**
     * This is only called after isJSONValid returned true, so the array fallback is reached only
     * for valid arrays.
     */
    private fun toJsonLiteral(json: String): String {
        return try {
            JSONObject(json).toString()
        } catch (ex: JSONException) {
            JSONArray(json).toString()
        }
    }

    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }

    private fun getScreenWidth(context: Context): Int {
        // The size is read from the default display, so x is the width in the current orientation.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }
}
