/*
 * Parcelable data entity for a quest level that holds an id, a minimum value and a name, with zero
 * and empty defaults.
 */
package pl.norririo.framework.treespot_quest_framework.entities

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.baseEntity.Entity

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestLevel(
    override var id: Int,
    var minValue: Int = 0,
    var name: String = ""
) : Entity(id), Parcelable {

}
