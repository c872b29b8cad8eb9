/*
 * Models the dialog kinds as a sealed, parcelable hierarchy, so a kind can be passed in a Bundle
 * and matched exhaustively. Five kinds are stateless singletons and two carry data.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import pl.norririo.framework.treespot_quest_framework.entities.Quest

sealed class DialogType : Parcelable {
    @Parcelize
    object MOVE_TO_START : DialogType()

    @Parcelize
    object MARKER_SHOW : DialogType()

    @Parcelize
    object ARRIVED_AT_START : DialogType()

    @Parcelize
    object MOVE_TO_GAME : DialogType()

    @Parcelize
    object RUN_GAME : DialogType()

    @Parcelize
    class RESET_GAME(val quest: Quest) : DialogType()

    @Parcelize
    class PASSWORD(val newPassword: String, val oldPassword: String) : DialogType()
}
