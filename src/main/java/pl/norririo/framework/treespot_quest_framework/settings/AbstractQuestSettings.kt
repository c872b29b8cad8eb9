/*
 * Collects the values a quest screen reads: the start-marker and map resources, distance, zoom,
 * password mode and the DialogInfo shown at each quest step. Subclasses must supply
 * startMarkerRes, while every other value is open with a default and can be overridden one by one.
 * The reset and password dialogs are built on each call because their dialog type carries the
 * quest or the passwords. The companion builds a task's media file name without needing a settings
 * instance.
 */
package pl.norririo.framework.treespot_quest_framework.settings

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogInfo
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTask
import pl.norririo.framework.treespot_quest_framework.entities.task.QuestTaskType

abstract class AbstractQuestSettings {

    @get:DrawableRes
    abstract val startMarkerRes: Int

    // settings parameters
    open val defaultDistance: Int = 30

    open val displayStartMarker: Boolean = true

    open val checkUserLocationBeforeStart: Boolean = true

    open val passwordMode: PasswordMode = PasswordMode.WHEN_ALL_TASKS_COMPLETED

    // resources
    @DrawableRes
    open val questGameMarker: Int = R.drawable.quest_game_marker

    @DrawableRes
    open val questGameVisitedMarker: Int = R.drawable.quest_game_visited_marker

    @ColorRes
    open val mapAreaStrokeColor: Int = R.color.black_40

    @ColorRes
    open val mapAreaFillColor: Int = R.color.black_30

    open val defaultZoom: Float = 16f

    // dialogs
    open val MOVE_TO_START: DialogInfo = DialogInfo(
        dialogType = DialogType.MOVE_TO_START,
        title = R.string.msg_cannot_find_the_start,
        description = R.string.msg_quest_question_quit_anyway,
        buttonOk = R.string.yes,
        buttonCancel = R.string.no
    )

    /**
     * These upper-case names are open properties, not constants, so a subclass can replace one
     * dialog and keep the rest.
     */
    open val MARKER_SHOW: DialogInfo = DialogInfo(
        dialogType = DialogType.MARKER_SHOW,
        title = R.string.suggestion,
        description = R.string.msg_quest_help_display_marker,
        buttonOk = R.string.yes,
        buttonCancel = R.string.no,
        icon = R.drawable.quest_icon_found
    )

    /**
     * Unlike the dialogs around it, no buttonCancel is passed, so it takes whatever default
     * DialogInfo declares.
     */
    open val ARRIVED_AT_START: DialogInfo = DialogInfo(
        dialogType = DialogType.ARRIVED_AT_START,
        title = R.string.welcome_to_the_start,
        description = R.string.msg_quest_arrived_at_start,
        buttonOk = R.string.start_do,
        icon = R.drawable.quest_icon_start
    )

    open val MOVE_TO_GAME: DialogInfo = DialogInfo(
        dialogType = DialogType.MOVE_TO_GAME,
        title = R.string.well_done,
        description = R.string.msg_quest_reached_point_run_question,
        buttonOk = R.string.start_do,
        buttonCancel = R.string.later,
        icon = R.drawable.quest_icon_found
    )

    open val RUN_GAME: DialogInfo = DialogInfo(
        dialogType = DialogType.RUN_GAME,
        title = R.string.suggestion,
        description = R.string.msg_quest_help_run_game,
        buttonOk = R.string.yes,
        buttonCancel = R.string.no,
        icon = R.drawable.quest_icon_found
    )

    /**
     * A fresh DialogInfo is made per call because RESET_GAME wraps the quest being reset, so it
     * cannot be one shared property.
     */
    fun getResetType(quest: Quest): DialogInfo = DialogInfo(
        dialogType = DialogType.RESET_GAME(quest),
        title = R.string.reset,
        description = R.string.msg_quest_question_reset,
        buttonOk = R.string.yes,
        buttonCancel = R.string.no
    )

    /**
     * The new password is passed before the old one, in PASSWORD's parameter order; the OK label
     * comes from the platform's android.R, not the module's R.
     */
    fun getPasswordType(newPassword: String, oldPassword: String): DialogInfo {
        return DialogInfo(
            dialogType = DialogType.PASSWORD(newPassword, oldPassword),
            title = R.string.msg_quest_new_letters_appeared,
            buttonOk = android.R.string.ok,
            icon = R.drawable.quest_icon_end
        )
    }

    companion object {

        /**
         * Joins the task id, an optional "_" plus the dateModify time, and the type's extension,
         * so id "t1", time 1700 and extension ".mp3" give "t1_1700.mp3"; tasks without a
         * multimedia type give "".
         */
        fun getTaskMediaFile(task: QuestTask): String {
            val fileName = task.id
            return task.type.let {
                if (it is QuestTaskType.HasMultimediaTaskType) {
                    // Without a modification date the suffix is empty, so the same task gives
                    // "t1.mp3".
                    val date = task.dateModify?.time?.let { "_$it" } ?: ""
                    val fileExtension = it.fileExtension
                    "$fileName$date$fileExtension"
                } else ""
            }
        }
    }

    enum class PasswordMode {
        ALWAYS_SHOW, WHEN_ALL_TASKS_COMPLETED
    }
}
