/*
 * Quest is a map-clusterable, parcelable record of a quest's details, location, dates and games.
 * Map clustering reads its coordinates through the ClusterItem overrides. The two distance
 * functions turn a user position into a rounded distance plus display text. The play state is kept
 * in the shared customAttributes map rather than a field.
 */
package pl.norririo.framework.treespot_quest_framework.entities

import android.annotation.SuppressLint
import android.location.Location
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.parcel.Parcelize
import library.admistad.pl.map_library.Clustering.ClusterItem
import pl.norririo.framework.core_treespot_framework.entities.NameItem
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_quest_framework.entities.play.QuestPlay
import pl.norririo.library.baseEntity.Entity
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.units_library.time.Minute
import java.util.Date

@SuppressLint("ParcelCreator")
@Parcelize
data class Quest(
    override var id: Int,
    override var name: String = "",
    var description: String = "",
    var password: String = "",
    var photo: String = "",
    var bonus: String = "",
    var online: Boolean = false,
    var position: LatLng? = null,
    var distance: Double = 0.0,
    var duration: Minute = Minute(0L),
    var datePublish: Date? = null,
    var dateExpire: Date? = null,
    var dateFinish: Date? = null,
    var dateModify: Date? = null,
    var createdByUserId: Int = 0,
    val distanceFromUser: String = "",
    val numberDistanceFromUser: Long = -1,
    var games: List<QuestGame>? = null
) : Entity(id), Parcelable, NameItem, ClusterItem {

    /**
     * A quest without a position reports 0.0 here and in getLatitude, so it is placed at latitude
     * and longitude zero.
     */
    override fun getLongitude(): Double {
        return position?.longitude ?: 0.0
    }

    override fun getLatitude(): Double {
        return position?.latitude ?: 0.0
    }

    override fun getTitle(): String? {
        return name
    }

    override fun getSnippet(): String? {
        return null
    }

    fun calculateDistanceFromUser(
        userLocation: Location?,
        distanceCalculatorFun: (lat1: Double, lng1: Double, lat2: Double, lng2: Double) -> Double =
            LatLngAlt.calculateDistance
    ): Pair<Long, String> {
        // A missing or fake location gives no distance
        if (userLocation == null || userLocation.provider == "fake_provider") {
            // The pair (-1, "") matches the defaults of numberDistanceFromUser and
            // distanceFromUser, so callers can treat it as an unknown distance.
            return Pair(-1L, "")
        }
        return calculateDistanceFromUser(userLocation.latitude, userLocation.longitude, distanceCalculatorFun)
    }

    fun calculateDistanceFromUser(
        userLat: Double,
        userLng: Double,
        distanceCalculatorFun: (lat1: Double, lng1: Double, lat2: Double, lng2: Double) -> Double =
            LatLngAlt.calculateDistance
    ): Pair<Long, String> {
        // The quest position is passed as the first point and the user as the second; without a
        // position the function falls through to the unknown pair.
        position?.let {
            val distance = distanceCalculatorFun(
                it.latitude,
                it.longitude,
                userLat,
                userLng
            )
            // Math.round on a Double gives a Long, so 1234.6 becomes 1235 before formatting.
            val roundedDistance = Math.round(distance)
            val distanceString = roundedDistance.toDistanceStringFormat()
            return Pair(roundedDistance, distanceString)
        }
        return Pair(-1L, "")
    }

    /**
     * Since this is not a constructor property, it is left out of equals, copy and the parcel; a
     * missing or mistyped value reads as NOT_STARTED.
     */
    var state: QuestPlay.QuestState
        set(value) {
            customAttributes.put("QUEST_STATE", value)
        }
        get() {
            return (customAttributes.get("QUEST_STATE") as? QuestPlay.QuestState)
                ?: QuestPlay.QuestState.NOT_STARTED
        }
}
