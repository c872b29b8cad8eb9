package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Int fields are resource ids for strings or an image; description, buttonCancel and icon are
 * hidden when null.
 */
@Parcelize
class DialogInfo(
    val dialogType:  DialogType,
    val title: Int,
    val description: Int? = null,
    val buttonOk: Int,
    val buttonCancel: Int? = null,
    val icon: Int? = null): Parcelable
