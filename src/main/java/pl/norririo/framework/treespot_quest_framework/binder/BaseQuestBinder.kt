/*
 * Fills a quest list item's views from a Quest and, optionally, its QuestPlay. Each view reference
 * is looked up once at construction and may be null, in which case the step that fills it is
 * skipped. bind(quest) sets the name, distance, duration, photo and distance-from-user text, and
 * the pair overload calls it first before setting or clearing the state text. The handle methods
 * and customizeDistanceFromUser are open, so a subclass can change how one field is shown without
 * redoing the bind sequence.
 */
package pl.norririo.framework.treespot_quest_framework.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.extensions.toDurationStringFormat
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.view_utils_library.setTextColor

open class BaseQuestBinder(itemView: View) {

  protected open val nameTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_name)
  protected open val photoImageView: ImageView? = itemView.findViewById<ImageView>(R.id.quest_photo)
  protected open val distanceTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_distance)
  protected open val durationTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_duration)
  protected open val stateTextView: TextView? = itemView.findViewById<TextView>(R.id.quest_state)
  protected open val distanceFromUserTextViewSwitcher: TextSwitcher? = itemView.findViewById<TextSwitcher>(R.id.quest_distance_from_user_switcher)
  protected open val distanceFromUserIcon: ImageView? = itemView.findViewById<ImageView>(R.id.quest_distance_from_user_icon)
  /**
   * Resolved from the application context at construction. Because it is a var read each time
   * customizeDistanceFromUser runs, a new value set before the next bind applies to both switcher
   * children.
   */
  open var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(
      BaseTreespotApplication.application,
      R.color.secondAccentColor
  )

  /**
   * The distance-from-user switcher is passed even when null, because setDistanceFromUser and
   * rebindDinstanceFromUser check it themselves.
   */
  fun bind(quest: Quest) {
    nameTextView?.apply { handleQuestName(this, quest) }
    distanceTextView?.apply { handleQuestDistance(this, quest) }
    durationTextView?.apply { handleQuestDuration(this, quest) }
    photoImageView?.apply { handleQuestImage(this, quest) }
    setDistanceFromUser(distanceFromUserTextViewSwitcher, quest)
  }

  fun bind(quest_quest_play: Pair<Quest, QuestPlay?>) {
    val quest = quest_quest_play.first
    val questPlay = quest_quest_play.second
    bind(quest)
    // With no play, stateTextView is cleared, as a freshly inflated view shows no state.
    questPlay?.apply {
      stateTextView?.apply { handleQuestState(this, questPlay) }
    } ?: stateTextView?.setText("")
  }

  /**
   * Text and visibility are rebound first, then both children are colored again. The hard casts
   * require the switcher to hold two TextView children by this point.
   */
  open fun setDistanceFromUser(
    distanceFromUserTextViewSwitcher: TextSwitcher?,
    entity: Quest
  ) {
    rebindDinstanceFromUser(entity.distanceFromUser)
    distanceFromUserTextViewSwitcher?.apply {
      val sampleTextViewOne = (getChildAt(0) as TextView)
      val sampleTextViewTwo = (getChildAt(1) as TextView)
      customizeDistanceFromUser(sampleTextViewOne)
      customizeDistanceFromUser(sampleTextViewTwo)
    }
  }

  open fun customizeDistanceFromUser(textView: TextView) {
    textView.setTextColor(defaultDistanceFromUserTextColor)
  }

  /**
   * Takes only the formatted string, so the distance text can be refreshed without a full bind.
   */
  fun rebindDinstanceFromUser(distanceFromUser: String) {
    distanceFromUserTextViewSwitcher?.apply {
      // Safe casts let this run before the switcher has children, or when a child is not a
      // TextView.
      this.getChildAt(0)?.let { it as? TextView }?.apply { customizeDistanceFromUser(this) }
      this.getChildAt(1)?.let { it as? TextView }?.apply { customizeDistanceFromUser(this) }
    }
    distanceFromUserTextViewSwitcher?.apply {
      // setText writes into the switcher's child views, so a factory has to be in place before any
      // text is set.
      assureFactorySetOrSetDefault()
      // An empty string hides both the switcher and the icon with INVISIBLE, so they keep their
      // layout space and the row does not shift.
      if (distanceFromUser.isNotEmpty()) {
        setText(distanceFromUser)
        visibility = View.VISIBLE
        distanceFromUserIcon?.apply { visibility = View.VISIBLE }
      } else {
        setText("")
        visibility = View.INVISIBLE
        distanceFromUserIcon?.apply { visibility = View.INVISIBLE }
      }
    }
  }

  open fun handleQuestImage(
    it: ImageView,
    quest: Quest
  ) {
    BaseTreespotApplication.imageManager.loadQuestPicture(quest.id, it)
  }

  open fun handleQuestState(
    it: TextView,
    questPlay: QuestPlay
  ) {
    // The when covers every QuestPlay.QuestState value, so a new state needs its own branch here
    // before this compiles.
    val stateText = when (questPlay.state) {
      QuestPlay.QuestState.NOT_STARTED -> BaseTreespotApplication.getString(R.string.msg_new)
      QuestPlay.QuestState.STARTED -> BaseTreespotApplication.getString(R.string.in_progress)
      QuestPlay.QuestState.FINISHED -> BaseTreespotApplication.getString(R.string.finished)
    }
    it.text = stateText
  }

  open fun handleQuestDistance(
    it: TextView,
    quest: Quest
  ) {
    // Scaled by 1000 before formatting, so a distance of 3 reaches toDistanceStringFormat as 3000.
    val distance = quest.distance * 1000
    it.text = distance.toDistanceStringFormat()
  }

  open fun handleQuestDuration(
    it: TextView,
    quest: Quest
  ) {
    it.text = quest.duration.toDurationStringFormat()
  }

  open fun handleQuestName(
    it: TextView,
    quest: Quest
  ) {
    it.text = quest.name
  }
}
