/*
 * Shows a quest's progress on a map built on AbstractMapFragment. It moves the camera to the quest
 * start or the current game, draws markers for visited and current games through a clustering
 * PoiCreator, and draws a circular play area and a start marker. It also drives a hint button that
 * opens dialogs. Callers push state in through rebind, rebindPois, onAreaChanged, addStartMarker
 * and setHelpListener, and every map change goes through mapView.runOnMap. The settings are read
 * from the application on each access and are null while the fragment has no activity.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.map

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.Clustering.IconStyle
import library.admistad.pl.map_library.Poi.PoiCreator
import pl.norririo.framework.core_treespot_framework.baseFragment.AbstractMapFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.BaseQuestApplication
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.HelpType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogManager
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog.DialogType
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.manager.QuestState
import pl.norririo.framework.treespot_quest_framework.entities.Quest
import pl.norririo.framework.treespot_quest_framework.entities.QuestGame
import pl.norririo.framework.treespot_quest_framework.settings.AbstractQuestSettings
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

open class BaseQuestMapFragment: AbstractMapFragment() {

    override val baseMapLayoutId = R.layout.quest_map_layout

    override val layoutId = R.layout.fragment_map

    /**
     * Set before the runOnMap callback assigns circle, so a second show call that arrives before
     * the map is ready does not add a second circle. It is reset when the area is hidden.
     */
    private var wasCreated = false

    /**
     * Lazy and uses context!!, so first access must happen while attached. createIconGenerator
     * first touches it while poiCreator is being built.
     */
    protected open val iconGenerator: QuestMapIconGenerator by lazy {
        QuestMapIconGenerator(context!!, questSettings, textColor, textSize)
    }

    /**
     * Default button offset in dip for translateMapButtons, so 80 becomes dip(80) pixels.
     */
    protected open val translateValue = 80

    protected open val textColor = Color.WHITE

    protected open val textSize = 20

    /**
     * Built on the first rebindPois call. Info window clicks do nothing, and the styled
     * iconGenerator instance is passed in as its icon generator.
     */
    protected open val poiCreator: PoiCreator<QuestGameMarker> by lazy {
        PoiCreator(
            mapView,
            context!!,
            infoAdapter,
            10,
            infoWindowClickListener = { _, _ -> },
            clickListener = { true },
            iconGenerator = createIconGenerator()
        )
    }

    protected open val infoAdapter: AbstractClusterInfoAdapter<QuestGameMarker> by lazy { QuestGameInfoWindowAdapter(context!!) }

    /**
     * Stays null until the map callback in onAreaChanged runs. It is removed and cleared when the
     * area is hidden.
     */
    private var circle: Circle? = null

    /**
     * Only one start marker is kept, because addStartMarker removes the previous one first.
     */
    private var startMarker: Marker? = null

    /**
     * Evaluated on each access, so it falls back to zoom 16 whenever the settings or their
     * defaultZoom are null.
     */
    protected open val defaultMapZoom get() = questSettings?.defaultZoom ?: 16F

    /**
     * Throws when the Google API is unavailable, which makes every camera move in this class throw
     * in that case.
     */
    private fun getDefaultUpdate(position: LatLng): SafeCameraUpdate {
        if (!BaseTreespotApplication.isGoogleApiAvailable()) throw RuntimeException()
        return SafeCameraUpdate.createFromSafe(
            CameraUpdateFactory.newLatLngZoom(position, defaultMapZoom)
        )
    }

    /**
     * A null position falls back to the first value of BaseTreespotApplication.latLngToZoom.
     */
    fun getCameraCreator(position: LatLng?): CameraUpdateCreator {
        return CameraUpdateCreator(
            getDefaultUpdate(position ?: BaseTreespotApplication.latLngToZoom.first)
        )
    }

    /**
     * Casts the application to BaseQuestApplication, so any other application class fails here.
     * With no activity the result is null and callers use their defaults.
     */
    protected open val questSettings: AbstractQuestSettings? get() {
        return if(activity != null)
        (context!!.applicationContext as BaseQuestApplication).questSettings
        else null
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onMapContentReady()

        // takeUntil completes the stream after the first Success, which is still delivered, so the
        // my-location layer is switched on once and all other states are ignored.
        observeUserLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil {
                when(it) {
                    is LocationState.Success -> true
                    else -> false
                }
            }
            .subscribeOrThrow {
                when(it) {
                    is LocationState.Success -> mapView.runOnMap {
                        it.isMyLocationEnabled = true
                    }
                    else -> {}
                }
            }
            .addTo(compositeDisposable)
    }

    /**
     * The same tag is used for every hint dialog.
     */
    private val hintDialog = "hintDialog"

    /**
     * Set by the owner and invoked with a dialog's type when its left button is pressed. While it
     * is null, the press does nothing.
     */
    var dialogAction: ((DialogType) -> Unit)? = null

    /**
     * Runs for hint dialogs shown through childFragmentManager. A DialogManager whose type or
     * dialogType is null gets no left-button listener.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when(childFragment){
            is DialogManager -> {
                childFragment.apply {
                    type?.dialogType?.let { dialogType ->
                        leftButtonListener = { dialogAction?.invoke(dialogType) }
                    }
                }
            }
        }
    }

    /**
     * Only these two states move the camera. READY_TO_PLAY moves it only once help has been used,
     * and then targets its game rather than the quest start.
     */
    fun rebind(quest: Quest, questState: QuestState) {
        when(questState) {
            QuestState.WAITING_FOR_START -> {
                // Nothing happens when the quest has no position.
                quest.position?.let { position ->
                    mapView.runOnMap {
                        it.safeUpdate(
                            getCameraCreator(quest.position).getCameraUpdate(defaultMapZoom, position),
                            false
                        )
                    }
                }
            }
            is QuestState.READY_TO_PLAY -> {
                if(questState.helpUsed) {
                    // The camera creator stays anchored at the quest position while the target is
                    // the game's position.
                    questState.game.position?.let { position ->
                        mapView.runOnMap {
                            it.safeUpdate(
                                getCameraCreator(quest.position).getCameraUpdate(defaultMapZoom, position),
                                true
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Unlike rebind, the creator is anchored at the application default location rather than at a
     * quest position.
     */
    fun moveCamera(position: LatLng) {
        mapView.runOnMap {
            it.safeUpdate(
                getCameraCreator(BaseTreespotApplication.latLngToZoom.first).getCameraUpdate(defaultMapZoom, position),
                false
            )
        }
    }

    /**
     * view!! requires the view to exist. NONE only hides the button and sets no click handler. The
     * other three cases show the button and open the matching settings dialog under hintDialog. No
     * dialog opens while questSettings is null.
     */
    fun setHelpListener(helpType: HelpType) {
        when(helpType) {
            HelpType.NONE -> view!!.findViewById<ImageButton>(R.id.hint_button)?.apply {
                visibility = View.GONE
            }
            HelpType.MOVE_TO_START -> {
                view!!.findViewById<ImageButton>(R.id.hint_button)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ImageButton>(R.id.hint_button)?.onClick {
                    questSettings?.let { DialogManager.init(it.MOVE_TO_START).show(childFragmentManager,
                        hintDialog
                    ) }
                }
            }
            HelpType.SHOW_MARKER -> {
                view!!.findViewById<ImageButton>(R.id.hint_button)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ImageButton>(R.id.hint_button)?.onClick {
                    questSettings?.let { DialogManager.init(it.MARKER_SHOW).show(childFragmentManager,
                        hintDialog
                    ) }
                }
            }
            HelpType.MOVE_TO_GAME -> {
                view!!.findViewById<ImageButton>(R.id.hint_button)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ImageButton>(R.id.hint_button)?.onClick {
                    questSettings?.let { DialogManager.init(it.RUN_GAME).show(childFragmentManager,
                        hintDialog
                    ) }
                }
            }
        }
    }

    /**
     * Replaces every game marker. For example, two visited games with displayMarker true give
     * three items: two marked visited and the current game unvisited, and the camera moves to the
     * current game if it has a position.
     */
    fun rebindPois(quest: Quest, visited: List<QuestGame>, currentGame: QuestGame, displayMarker: Boolean) {
        val items = ArrayList<QuestGameMarker>()

        items.addAll(

                visited.map {
                    QuestGameMarker(
                            questGame = it,
                            visited = true
                    )
                }
        )

        if(displayMarker) {
            items.add(
                    QuestGameMarker(
                            questGame = currentGame,
                            visited = false
                    )
            )
            currentGame.position?.let { position -> mapView.runOnMap {
                it.safeUpdate(
                    getCameraCreator(quest.position).getCameraUpdate(defaultMapZoom, position),
                    true
                )
            } }
        }

        // Clears the cluster manager before the new items are assigned, so markers from the
        // previous call do not remain.
        poiCreator.runOnClusterManager { it.clear() }
        poiCreator.items = items
    }

    /**
     * The first show call with a non-null center creates the circle. Later show calls only change
     * the radius and center of the existing circle; for example, radius 50 becomes 50.0 metres.
     * Hiding the area removes the circle so the next show creates a new one.
     */
    fun onAreaChanged(show: Boolean, center: LatLng?, radius: Int) {
        if(show) {
            if(center != null && !wasCreated) {
                wasCreated = true
                CircleOptions().apply {
                    center(center)
                    radius(radius.toDouble())
                    // Colour resource IDs from settings, falling back to black_40 for the stroke
                    // and black_30 for the fill.
                    strokeColor(ContextCompat.getColor(context!!, questSettings?.mapAreaStrokeColor ?: R.color.black_40))
                    strokeWidth(5.0F)
                    fillColor(ContextCompat.getColor(context!!, questSettings?.mapAreaFillColor ?: R.color.black_30))
                }.run {
                    mapView.runOnMap { circle = it.addCircle(this) }
                }
            }
            else {
                circle?.radius = radius.toDouble()
                circle?.center = center
            }
        }
        else {
            circle?.remove()
            circle = null
            wasCreated = false
        }
    }

    /**
     * The old marker is removed even when no new one is drawn. A null displayStartMarker counts as
     * shown because the check is != false.
     */
    fun addStartMarker(latLng: LatLng) {
        startMarker?.remove()

        if(questSettings?.displayStartMarker != false) {
            mapView.runOnMap {
                startMarker = it.addMarker(
                    MarkerOptions().apply {
                        icon(BitmapDescriptorFactory.fromResource(questSettings?.startMarkerRes ?: R.drawable.quest_start_marker))
                        position(latLng)
                    }
                )
            }
        }
    }

    /**
     * Moves all three buttons by the same offset, so with the default of 80 each shifts down by
     * dip(80) pixels.
     */
    open fun translateMapButtons(translate: Int = translateValue) {
        view?.findViewById<View>(R.id.location_button)?.translationY = dip(translate).toFloat()
        view?.findViewById<View>(R.id.hint_button)?.translationY = dip(translate).toFloat()
        view?.findViewById<View>(R.id.map_layer_button)?.translationY = dip(translate).toFloat()
    }

    /**
     * Styles the shared lazy iconGenerator and returns that same instance, so poiCreator and the
     * iconGenerator property use one object.
     */
    private fun createIconGenerator(): IconGenerator<QuestGameMarker> {
        val builder = IconStyle.Builder(context!!)
        builder.setClusterBackgroundColor(ContextCompat.getColor(context!!, R.color.colorAccent))
        builder.setClusterStrokeColor(Color.BLACK)
        iconGenerator.setIconStyle(builder.build())
        return iconGenerator
    }
}
