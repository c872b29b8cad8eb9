package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Int fields are resource ids for strings or an image; text, right and image are hidden when null.
 */
@Parcelize
class DialogInfo(
    val dialogType:  DialogType,
    val title: Int,
    val text: Int? = null,
    val left: Int,
    val right: Int? = null,
    val image: Int? = null): Parcelable
