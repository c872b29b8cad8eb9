/*
 * Shows the detail screen of one item: it builds the info pager entries (phone, website, email,
 * map), opens the photo gallery or the global map on clicks, and renders the HTML description in a
 * WebView. Once an item arrives, onItemLoaded adds related trips as a child list, keeps the
 * planner checkbox in step with PlannerManager, loads sound files and wires the navigation card.
 * State is shared through the activity-scoped ItemDetailViewModel, and its mediaManager follows
 * the fragment lifecycle. Rx subscriptions go into the inherited compositeDisposable. onItemLoaded
 * and prepareItemViews use requireView, so they need the fragment's view to exist already.
 */
package pl.norririo.treespot.application_basic.screen.place.detail

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import github.com.coneey.rxaudiomanager.simpleMediaManager.MediaManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.param.EnumParam
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.framework.treespot_framework.planner.PlannerSnackbar
import pl.norririo.framework.treespot_framework.repository.param.EnumParamRepository
import pl.norririo.framework.treespot_framework.treespotConnections.CategoryTypeConnectionProvider
import pl.norririo.framework.treespot_framework.treespotConnections.ConnectedItem
import pl.norririo.library.audio_manager_library.player.AudioPlayer
import pl.norririo.library.info_pager_library.HorizontalInfoPager
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListFragment
import pl.norririo.treespot.application_core.ProjectSettings

open class ItemDetailFragment : AbstractItemDetailFragment() {
    /**
     * Scoped to the host activity, so every fragment of that activity gets the same instance; the
     * first access throws if the fragment is not attached yet.
     */
    val itemViewModel: ItemDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ItemDetailViewModel::class.java)
    }

    /**
     * Pressed-state icons, passed as the last InfoItem argument next to the normal icons
     * overridden below.
     */
    private val mapInfoItemClickedDrawableId: Int = R.drawable.info_address_clicked
    private val phoneInfoItemClickedDrawableId: Int = R.drawable.info_phone_clicked
    private val emailInfoItemClickedDrawableId: Int = R.drawable.info_email_clicked
    private val websiteInfoItemClickedDrawableId: Int = R.drawable.info_www_clicked

    /**
     * The base class's view model is the same object as itemViewModel, so itemEmitter reads from
     * that shared instance.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy { itemViewModel }
    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy { viewModel.itemEmitter }
    override val layoutId: Int = R.layout.fragment_place_detail
    override val mapInfoItemDrawableId: Int = R.drawable.info_address
    override val phoneInfoItemDrawableId: Int = R.drawable.info_phone
    override val emailInfoItemDrawableId: Int = R.drawable.info_email
    override val websiteInfoItemDrawableId: Int = R.drawable.info_www
    /**
     * Only photos go to the gallery as ids, while the clicked index is forwarded unchanged to the
     * gallery screen.
     */
    override val pagerClick: (multimediaList: List<Multimedia>, index: Int) -> Unit = { multimediaList, index ->
            val bundle = Bundle()
            val photos: List<Multimedia> = multimediaList.filter { it.isPhoto }
            val ids: List<Int> = photos.map { it.id }
            bundle.putIds(ids)
            bundle.putIndex(index)
            context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
        }

    /**
     * Acts only when the clicked data is an Item, and it returns the data it received in every
     * case.
     */
    override val mapInfoItemClick: (Any?) -> Any? = { data ->
        if (data is Item) {
            // Builds a query matching just this item's id, so the global map loads this single POI
            // and updates only its POI layer.
            val sql = ItemSqlBuilder().withSimple().filterById { FilterOption.EQ(it, data.id) }.buildSql()
            val bundle = Bundle()
                    .putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                    .putRawSql(sql)
                    .putMapUpdateStrategy(MapUpdateStrategy.POIS)
            // Throws if the fragment is detached when the click arrives.
            val context = context!!
            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
        data
    }

    /**
     * The entry is disabled when the item has no phone; the shown text comes from
     * preparePhoneNumber, not the raw value.
     */
    override val phoneInfoItemCreator: (item: Item) -> InfoItem = { item ->
        val label = context!!.getString(pl.norririo.framework.treespot_framework.R.string.call)
        val info = preparePhoneNumber(item.phone)
        val enabled = item.phone.isNotEmpty()
        val click = phoneInfoItemClick
        val clickedDrawableId = phoneInfoItemClickedDrawableId
        InfoItem(phoneInfoItemDrawableId,label, info, enabled, click,null,null,clickedDrawableId)
    }
    /**
     * Same shape as the phone entry: the raw www value is shown, and the entry is enabled only
     * when it is non-empty.
     */
    override val websiteInfoItemCreator: (item: Item) -> InfoItem = { item ->
        val label: String = context!!.getString(pl.norririo.framework.treespot_framework.R.string.visit)
        val info: String = item.www
        val enabled = item.www.isNotEmpty()
        val click = websiteInfoItemClick
        val clickedDrawableId = websiteInfoItemClickedDrawableId
        InfoItem(websiteInfoItemDrawableId,label, info, enabled, click,null,null,clickedDrawableId)
    }
    override val emailInfoItemCreator: (item: Item) -> InfoItem = { item ->
        val label: String = context!!.getString(pl.norririo.framework.treespot_framework.R.string.write)
        val info: String = item.email
        val enabled = item.email.isNotEmpty()
        val click = emailInfoItemClick
        val clickedDrawableId = emailInfoItemClickedDrawableId
        InfoItem(emailInfoItemDrawableId,label, info, enabled, click,null,null,clickedDrawableId)
    }
    /**
     * Enabled when there is an address, or when both coordinates are non-zero; an item at latitude
     * 52.2 and longitude 0.0 with no address stays disabled. The text joins address, city and
     * country with ", ", e.g. "Main 1", "Lodz" and no country give "Main 1, Lodz".
     */
    override val mapInfoItemCreator: (item: Item) -> InfoItem = { item ->
        var enabled = item.address.isNotEmpty() || (item.latitude != 0.0 && item.longitude != 0.0)
        val countryParam: EnumParam? = EnumParamRepository().loadParam(item.id, ProjectSettings.COUNTRY_PARAM_ID).blockingGet()
        var info: String = ""
        if (item.address.isNotEmpty()) info = item.address
        if (item.city.isNotEmpty()) {
            if (info.isNotEmpty()) info = "$info, ${item.city}"
            else info = item.city
        }
        if (countryParam != null) {
            if (info.isNotEmpty()) info = "$info, ${countryParam.name}"
            else info = countryParam.name
        }
        if (info.isEmpty()) {
            // Fallback label when address, city and country are all missing, so an item with
            // coordinates only still shows text.
            info = getString(pl.norririo.framework.treespot_framework.R.string.location_on_map)
        }
        val label: String = context!!.getString(pl.norririo.framework.treespot_framework.R.string.map)
        val click = mapInfoItemClick
        val clickedDrawableId = mapInfoItemClickedDrawableId
        InfoItem(mapInfoItemDrawableId,label, info, enabled, click,null,null,clickedDrawableId)
    }

    /**
     * Created on first access and casts the fragment view to ViewGroup, so it must not be touched
     * before the view exists.
     */
    override val baseItemBinder: BaseItemBinder<Item> by lazy {
        object : BaseItemBinder<Item>(view as ViewGroup) {
            override var defaultDistanceFromUserTextColor: Int = ContextCompat.getColor(context!!, R.color.baseFontColor)
        }
    }


    /**
     * observeItem starts listening to itemEmitter here, before the view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        observeItem()
    }

    /**
     * Of the connections for the item's category type, only trip connections are handled; other
     * kinds are ignored.
     */
    override fun onItemLoaded(item: Item) {
        CategoryTypeConnectionProvider.getConnectedItems(item.categoryType).forEach {
            if (it is ConnectedItem.TripsOnItem) {
                val sqlBuilder = it.getSqlBuilder(item.id)
                // Empty results are filtered out, so no trip list is added and the related routes
                // label stays as laid out; the subscription is disposed together with the
                // fragment's others.
                compositeDisposable.add(itemViewModel.tripsInItemRepository.loadItems(sqlBuilder)
                        .filter { trips -> trips.isNotEmpty() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ trips: List<SimpleTrip> ->
                            val fragment = TripListFragment()
                            // The list is configured once the child fragment's view has been created
                            val transmitter = fragment.onViewCreatedTransmitter
                            // Sets the trips and a horizontal list that snaps to the start edge.
                            val configure: TripListFragment.() -> Unit = {
                                putPreparedItems(trips)
                                listOrientation = LinearLayoutManager.HORIZONTAL
                                snapOnList = Gravity.START
                            }
                            // If the transmitter's fragment is not a TripListFragment, the
                            // configuration is never applied.
                            val target = transmitter.fragment
                            if (target is TripListFragment) {
                                if (!transmitter.isViewCreated) {
                                    // Before the child view exists the configuration is queued,
                                    // then run later by the transmitter; the receiver lambda is
                                    // passed as a function that takes the fragment as its
                                    // argument.
                                    transmitter.fragmentRunnables.add(configure as (Fragment) -> Unit)
                                } else {
                                    // The child view already exists, so the list is configured at
                                    // once.
                                    configure(target)
                                }
                            }
                            // Shows the heading only once a non-empty trip list is about to be
                            // attached.
                            requireView().findViewById<TextView>(R.id.related_routes).visibility = View.VISIBLE
                            // replace swaps out any trip list already in the container, so a
                            // second load does not stack lists.
                            childFragmentManager.beginTransaction()
                                    .replace(R.id.trips_in_place_fragment, fragment)
                                    .commit()
                        }, { error -> error.printStackTrace() }))
            }
        }
        // Each emission resets both the checkbox state and its click listener: a checked box
        // removes the item, an unchecked one adds it. The manager's next emission then flips the
        // listener. Errors are rethrown on the main thread.
        PlannerManager.observeItem(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { throw it },
                        onNext = {
                            if (it) {
                                requireView().findViewById<CheckBox>(R.id.planner).isChecked = true
                                requireView().findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                    PlannerManager.removeFromPlanner(item.id)
                                    PlannerSnackbar(context!!).showRemoved()
                                }
                            } else {
                                requireView().findViewById<CheckBox>(R.id.planner).isChecked = false
                                requireView().findViewById<CheckBox>(R.id.planner).setOnClickListener {
                                    PlannerManager.addToPlanner(item.id)
                                    // The snackbar action opens the planner screen.
                                    PlannerSnackbar(context!!).showAdded {
                                        val context = context!!
                                        context.startWithDefaultAnimation(Intent(context, PlannerActivity::class.java))
                                    }
                                }
                            }
                        })
                .addTo(compositeDisposable)

        // The navigation card may be absent from the layout, hence the safe call, and a click does
        // nothing when the item has no position.
        loadAudioFile(item)
        requireView().findViewById<CardView>(R.id.navigate_layout)?.onClick {
            if (item.position != null) {
                val context = context!!
                context.startGoogleMapNavigation(item.position!!)
            }
        }
    }

    /**
     * Only sound files with a non-empty title are used; with none, the player is not prepared and
     * the audio section is left as laid out.
     */
    private fun loadAudioFile(item: Item){
        val audioList: List<Multimedia> = item.multimediaList.filter { it.type == MultimediaType.SOUND }.filter { it.title.isNotEmpty() }
        if (audioList.isNotEmpty()) {
            requireView().findViewById<AudioPlayer>(R.id.audio_player).loadOnStart(audioList)
            // The player uses the view model's media manager, which outlives this fragment, so
            // playback state is kept across fragment recreation.
            requireView().findViewById<AudioPlayer>(R.id.audio_player).prepare(itemViewModel.mediaManager as MediaManager)
            requireView().findViewById<FrameLayout>(R.id.audio_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the layout has no description WebView.
     */
    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        if(descriptionWebView!=null) {
            // The client gets itemDetailPanel along with the context.
            descriptionWebView.webViewClient = CustomWebViewClient(context, itemDetailPanel)
            descriptionWebView.setBackgroundColor(Color.TRANSPARENT) // przezroczyste tło, widoczne jest tło z layoutu
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            // Wraps the description in HTML with left-aligned text, no horizontal scroll, and the
            // app's web font path, color and size.
            val text: String = WebViewDecorator()
                    .removeHorizontalScroll()
                    .setTextAligment("left")
                    .setFont(assetPath = fontSettings.WEB_VIEW_FONT_PATH, font = fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(description)
            val webSettings = descriptionWebView.settings
            webSettings.defaultTextEncodingName = "utf-8"
            // No base URL is given, and the page is decoded as UTF-8 to match the default encoding
            // set above.
            descriptionWebView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
        }
    }

    /**
     * The base views are prepared first; the cast below throws if infoItemPager is null or not a
     * HorizontalInfoPager.
     */
    @Throws(NoSuchFieldException::class)
    override fun prepareItemViews(item: Item) {
        super.prepareItemViews(item)

        // Built from the creators above, so each entry's enabled state and text follow the rules
        // given there.
        val infoItems: MutableList<InfoItem> = getInfoPagerItems(item).toMutableList()
        (infoItemPager as HorizontalInfoPager).setBottomLayout(R.layout.info_pager_bottom_layout)

        // The bottom layout is set before the items, so the entries are built with it.
        infoItemPager?.setInfoItems(infoItems, item)
        infoItemPager?.setLineColor(R.color.crimson)
    }

    /**
     * The shared media manager resumes and pauses with this fragment's visibility.
     */
    override fun onResume() {
        super.onResume()
        itemViewModel.mediaManager.resume()
    }

    override fun onPause() {
        super.onPause()
        itemViewModel.mediaManager.pause()
    }

    /**
     * The manager is finished only when the activity is really closing; on a configuration change
     * the view model keeps it alive.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Assumes the host context is an AppCompatActivity and throws otherwise.
        if ((context as AppCompatActivity).isFinishing) {
            itemViewModel.mediaManager.finish()
        }
    }

}
