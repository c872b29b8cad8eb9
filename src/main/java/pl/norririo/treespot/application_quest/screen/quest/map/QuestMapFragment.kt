/*
 * Shows quests as clustered map markers and fits the camera around them. On view restore, the
 * activity-scoped view model is asked to load quests only on a fresh start, and each list it emits
 * replaces the markers and moves the camera to the bounds of the positioned quests. Tapping a
 * marker's info window opens the quest detail screen. The icon generator gets its cluster style
 * when the marker creator is first built.
 */
package pl.norririo.treespot.application_quest.screen.quest.map

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_database.sqlBuilder.QuestSqlBuilder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.AbstractQuestViewModel
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.extensions.putQuestId
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.QuestViewModel
import pl.norririo.treespot.application_quest.screen.quest.detail.QuestDetailActivity
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

class QuestMapFragment : AbstractMapFragment() {

    override val baseMapLayoutId: Int = R.layout.base_map_layout

    override val layoutId: Int = R.layout.fragment_map

    internal val questDetailActivityClass: Class<out AppCompatActivity> = QuestDetailActivity::class.java

    /**
     * Taken from the activity with activity!!, so the first read must happen while the fragment is
     * attached; other fragments of the same activity share this instance.
     */
    private val viewModel: AbstractQuestViewModel by lazy {
        ViewModelProviders.of(activity!!)
            .get(QuestViewModel::class.java)
    }
    private val iconGenerator: QuestIconGenerator by lazy {
        QuestIconGenerator(
            context = context
        )
    }
    /**
     * Built once per fragment and passed to the view model on fresh starts, requesting photo,
     * position and name for each quest.
     */
    private val sqlBuilder = QuestSqlBuilder()
        .withPhoto()
        .withPosition()
        .withName()
    /**
     * Info window taps open the quest detail screen with the quest's id and name; clustering is
     * always on.
     */
    internal val poiCreator: PoiCreator<Quest> by lazy {
        // Lazy, so mapView and context are read on first use, which is the first emitted list
        // inside the subscription below.
        PoiCreator(
            mapView = mapView,
            context = context,
            infoAdapter = QuestInfoWindowAdapter(context),
            minClusterSize = 4,
            infoWindowClickListener = { quest, marker ->
                context.startWithBundle(
                    Bundle()
                        .putQuestId(quest.id)
                        .putTitle(quest.name),
                    questDetailActivityClass
                )
            },
            isClusteringEnabled = { true },
            iconGenerator = createIconGenerator()
        )
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // With saved state present, no new load is started and the view model keeps the data it
        // already holds; the subscription below is still made every time.
        if (savedInstanceState == null) {
            viewModel.loadQuests(sqlBuilder)
        }
        // Each list is handled on the main thread because it touches the map and the marker
        // creator; the subscription is added to compositeDisposable.
        viewModel.questListEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOrThrow { list ->
                with(poiCreator) { items = list }
                // Bounds covering every quest that has a position
                val latLngBounds = LatLngBounds.Builder()
                // Quests with a null position still get passed to the marker creator but are left
                // out of the camera bounds.
                list
                    .filter { it.position != null }
                    .forEach { quest -> latLngBounds.include(quest.position) }
                mapView.runOnMap {
                    // The creator starts from a default update at latLngToZoom.first, and
                    // getCameraUpdate receives 16 together with the collected bounds.
                    it.safeUpdate(
                        getCameraCreator(BaseTreespotApplication.latLngToZoom.first)
                            .getCameraUpdate(
                                16,
                                latLngBounds
                            ),
                        false
                    )
                }
            }.addTo(compositeDisposable)
        // Called only after the subscription above has been set up.
        onMapContentReady()
    }

    /**
     * Centers on the given position at zoom 16; when isGoogleApiAvailable() returns false it
     * throws a RuntimeException with no message instead.
     */
    private fun getDefaultUpdate(position: LatLng): SafeCameraUpdate {
        if (BaseTreespotApplication.isGoogleApiAvailable()) {
            return SafeCameraUpdate.createFromSafe(CameraUpdateFactory.newLatLngZoom(position, 16f))
        }
        throw RuntimeException()
    }

    internal fun getCameraCreator(position: LatLng?): CameraUpdateCreator {
        // A null position falls back to the application's latLngToZoom.first.
        return CameraUpdateCreator(getDefaultUpdate(position ?: BaseTreespotApplication.latLngToZoom.first))
    }

    /**
     * Styles the lazily created iconGenerator in place and returns that same instance, which
     * poiCreator's initializer uses.
     */
    internal fun createIconGenerator(): IconGenerator<Quest> {
        iconGenerator.setIconStyle(
            IconStyle.Builder(context = context)
                .apply {
                    // Cluster fill comes from the colorAccent resource and the stroke is black.
                    setClusterBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAccent
                        )
                    )
                    setClusterStrokeColor(Color.BLACK)
                }
                .build()
        )
        return iconGenerator
    }
}
