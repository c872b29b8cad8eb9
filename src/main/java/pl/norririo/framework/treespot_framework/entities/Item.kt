/*
 * Holds an item's full detail as a parcelable data class. Its string type is turned into a
 * CategoryType by an exact, case-sensitive match on the enum constant's name. multimediaList is
 * declared in the body, not the constructor. That keeps it out of the generated equals, hashCode,
 * copy and toString, and it is not parcelled.
 */
package pl.norririo.framework.treespot_framework.entities

import android.annotation.SuppressLint

import java.util.Date

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * An item with everything a detail screen shows; multimediaList (its photos and sounds) is
 * loaded apart from it.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Item(
    override val id: Int,
    var type: String = "",
    override var name: String = "",
    var description: String = "",
    override var address: String = "",
    override var city: String = "",
    var phone: String = "",
    var email: String = "",
    var www: String = "",
    override var latitude: Double = 0.0,
    override var longitude: Double = 0.0,
    override var photoId: Int = 0,
    override var categoryId: Int = 0,
    var recommended: Boolean = false,
    var weight: Int = 0,
    var dateStart: Date? = null,
    var dateEnd: Date? = null,
    override val distanceFromUser: String = "",
    override val doubleDistanceFromUser: Long = -1
) : AbstractSimpleItem(id) {

    /**
     * A parcelled and unparcelled Item comes back with an empty list, and so does copy(). Callers
     * must load the multimedia again or carry it over themselves.
     */
    @IgnoredOnParcel
    var multimediaList: List<Multimedia> = emptyList()

    /**
     * Null for a type that is no CategoryType.
     */
    val categoryType: CategoryType?
        get() = CategoryType.values().firstOrNull { it.name == type }
}
