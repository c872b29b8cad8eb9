package pl.norririo.framework.treespot_quest_framework.entities

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.parcel.Parcelize

/**
 * The area around a quest game drawn on the map while the game is searched: never, only while the
 * user is inside it, or always.
 */
sealed class AreaType : Parcelable {
    @Parcelize
    object DONT_SHOW : AreaType()

    @Parcelize
    class SHOW_IN_RANGE(val center: LatLng, val radius: Int) : AreaType()

    @Parcelize
    class ALWAYS_SHOW(val center: LatLng, val radius: Int) : AreaType()
}
