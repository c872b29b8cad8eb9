/*
 * Fills a quest game detail view from a QuestGame and an optional QuestPlayGame. Views are looked
 * up once at construction, and a missing one makes its step a no-op. bind sets the name and photo
 * and makes the photo open the gallery for this game. It then renders the description HTML into a
 * WebView and writes a task-count line, which switches to the player's score when play data
 * exists. context serves both to start the gallery and to build the web view client.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.gallery.QuestGalleryActivity
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlayGame
import pl.norririo.library.view_utils_library.loadData
import pl.norririo.library.view_utils_library.onClick

open class BaseQuestGameBinder(itemView: View, val context: Context) {

  val nameTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_game_name)
  val photoImageView: ImageView? = itemView.findViewById<ImageView>(R.id.quest_game_photo)
  val detailDescriptionWebView: WebView? =
    itemView.findViewById<WebView>(R.id.quest_game_description_web_view)
  val detailScrollPanel: View? = itemView.findViewById<View>(R.id.quest_game_scroll_panel)
  val tasksCountTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_game_tasks_count)

  fun bind(
    questGame: QuestGame,
    questPlayGame: QuestPlayGame? = null
  ) {
    nameTextView?.apply { handleQuestGameName(this, questGame) }
    photoImageView?.apply {
      handleQuestGameImage(this, questGame)
      // The bundle carries an id array with only this game's id, position 0 and type quest_game.
      // The gallery therefore receives a single-entry list and starts at its first item.
      this.onClick {
        val bundleGallery = Bundle()
        val ids = intArrayOf(questGame.id)
        bundleGallery.apply {
          putInt("POSITION", 0)
          putIntArray("IDS", ids)
          putString("type", "quest_game")
        }
        this@BaseQuestGameBinder.context.startWithBundle(bundleGallery, QuestGalleryActivity::class.java)
      }
    }
    // An empty description skips the web view entirely, leaving its client and content unchanged.
    if (questGame.description.isNotEmpty()) detailDescriptionWebView?.apply {
      handleDescription(this@BaseQuestGameBinder.detailScrollPanel, this, questGame)
    }
    tasksCountTextView?.apply { handleQuestTaskCount(this, questGame, questPlayGame) }
  }

  open fun handleDescription(
    detailScrollPanel: View?,
    detailDescriptionWebView: WebView,
    questGame: QuestGame
  ) {
    // The client receives the scroll panel, which is null when the layout has no such view.
    detailDescriptionWebView.webViewClient = CustomWebViewClient(context, detailScrollPanel)
    // UTF-8 is set before loading so that non-ASCII characters in the description render
    // correctly.
    detailDescriptionWebView.settings
        .apply { defaultTextEncodingName = "utf-8" }
    // The description is wrapped with horizontal scrolling removed and justified text before being
    // loaded.
    detailDescriptionWebView.loadData(
        WebViewDecorator().removeHorizontalScroll()
            .setTextAligment("justify")
            .build(questGame.description)
    )
  }

  open fun handleQuestGameImage(
    it: ImageView,
    questGame: QuestGame
  ) {
    BaseTreespotApplication.imageManager.loadQuestGamePicture(questGame.id, it)
  }

  open fun handleQuestGameName(
    it: TextView,
    questGame: QuestGame
  ) {
    it.text = questGame.name
  }

  open fun handleQuestTaskCount(
    taskCount: TextView,
    questGame: QuestGame,
    questPlayGame: QuestPlayGame?
  ) {
    // The score line needs both the flag and a non-null play. For example, scoreTasks 3 and
    // maxTasksScore 5 format the solved-tasks string with 3 and 5. Otherwise the plain question
    // count is shown, or 0 when tasks is null.
    if (questGame.hasPlayGame && questPlayGame != null) {
      taskCount.text = BaseTreespotApplication.application.getString(
          R.string.you_solved_correctly_number_of_tasks,
          questPlayGame.scoreTasks,
          questGame.maxTasksScore
      )
    } else
      taskCount.text = BaseTreespotApplication.application.getString(
          R.string.number_of_questions,
          questGame.tasks?.size ?: 0
      )
  }
}
