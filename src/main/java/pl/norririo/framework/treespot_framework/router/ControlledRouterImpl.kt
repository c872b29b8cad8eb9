package pl.norririo.framework.treespot_framework.router

import android.util.Xml

import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.File

import org.xmlpull.v1.XmlPullParser

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter

/**
 * The trips' routes, read from GPX files: the file <tripId>.gpx gives the route of the trip tripId,
 * the points of its tracks and routes in order.
 */
class ControlledRouterImpl : ControlledRouter {

    private val routesSubject = BehaviorSubject.createDefault(emptyMap<Int, List<LatLng>>())

    /**
     * The routes by trip id, again each time the router is created.
     */
    val routes: Observable<Map<Int, List<LatLng>>> = routesSubject

    /**
     * Reads the routes of gpxDirectory's files; blocking. A file whose name is no trip id is
     * skipped.
     */
    fun createRouter(gpxDirectory: File = gpxDirectory()) {
        val files = gpxDirectory.listFiles { file -> file.extension == GPX_EXTENSION }.orEmpty()
        routesSubject.onNext(files.mapNotNull { file -> file.nameWithoutExtension.toIntOrNull()?.let { it to readPoints(file) } }.toMap())
    }

    /**
     * Empty when the trip has no route or the router was not created yet.
     */
    fun getRoute(tripId: Int): List<LatLng> = routesSubject.value?.get(tripId).orEmpty()

    private fun readPoints(file: File): List<LatLng> = file.inputStream().use { input ->
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        val points = mutableListOf<LatLng>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name in POINT_TAGS) {
                val latitude = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
                val longitude = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
                if (latitude != null && longitude != null) points.add(LatLng(latitude, longitude))
            }
        }
        points
    }

    companion object {

        const val GPX_DIRECTORY = "gpx"
        const val GPX_EXTENSION = "gpx"
        private val POINT_TAGS = setOf("trkpt", "rtept")

        /**
         * Where the GPX files are kept: the folder GPX_DIRECTORY of the app's internal storage.
         */
        fun gpxDirectory(): File = File(BaseTreespotApplication.application.filesDir, GPX_DIRECTORY)

        /**
         * The application's router.
         */
        val current: ControlledRouterImpl
            get() = BaseTreespotApplication.application.currentControlledRouter as ControlledRouterImpl
    }
}
