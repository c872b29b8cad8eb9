/*
 * Builds an item's detail screen from one item stream. observeItem subscribes to itemEmitter and
 * asks viewModel for the item; on each Success, once the view exists, it binds the views, calls
 * onItemLoaded and, if wanted, starts tracking the distance. The four info-pager entries come from
 * overridable creator lambdas, each pairing a text and an icon with a click lambda. These clicks
 * open the map, dialler, mail or browser through startIntent. Subclasses supply the view model,
 * the stream, the photo click and the description rendering.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import kotlin.math.roundToLong

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.getItemId
import pl.norririo.library.info_pager_library.HorizontalInfoPager
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.state.ResponseModel

/**
 * The detail of the item whose id the arguments carry (putItemId), shown once viewModel has loaded
 * it: baseItemBinder's views, its photos in a pager in `item_photo_pager` (a tap gives pagerClick
 * the item's multimedia and the photo's index among its photos), its description in
 * `item_description`, and, while observeLocation, its distance from the user. The info pager
 * (`info_item_pager`) gets its entries from getInfoPagerItems, which subclasses put in it.
 */
abstract class AbstractItemDetailFragment : ArgumentProcessorFragment() {

    abstract val viewModel: AbstractItemDetailViewModel<Item>

    abstract val itemEmitter: Observable<out ResponseModel<Item>>

    abstract val pagerClick: (multimediaList: List<Multimedia>, index: Int) -> Unit

    /**
     * When false, the user's location is never observed and no distance is bound.
     */
    open val observeLocation: Boolean = true

    open val pagerBuilder: PagerBuilder = PagerBuilder()

    /**
     * Built on first read from the root view, so that read must come after the view exists, and
     * the root must be a ViewGroup.
     */
    open val baseItemBinder: BaseItemBinder<Item> by lazy { BaseItemBinder<Item>(view as ViewGroup) }

    open val mapInfoItemDrawableId: Int = android.R.drawable.ic_dialog_map
    open val phoneInfoItemDrawableId: Int = android.R.drawable.ic_menu_call
    open val emailInfoItemDrawableId: Int = android.R.drawable.ic_dialog_email
    open val websiteInfoItemDrawableId: Int = android.R.drawable.ic_menu_view

    /**
     * Each click gets the pager's data, the item, and returns it.
     */
    open val mapInfoItemClick: (Any?) -> Any? = { data ->
        (data as? Item)?.let { item ->
            val position = item.position
            // Empty parts are dropped before joining, then the result is URL-encoded for the
            // query. For example, address "Main St 1" with city "" gives "Main St 1"; with city
            // "Town" it gives "Main St 1, Town".
            val query = Uri.encode(listOf(item.address, item.city).filter { it.isNotEmpty() }.joinToString(", "))
            // Without a position the geo URI uses 0,0, so only the query text locates the place.
            val uri = if (position != null) "geo:${position.latitude},${position.longitude}?q=$query" else "geo:0,0?q=$query"
            startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }
        data
    }
    open val phoneInfoItemClick: (Any?) -> Any? = { data ->
        (data as? Item)?.let { startIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + preparePhoneNumber(it.phone)))) }
        data
    }
    open val emailInfoItemClick: (Any?) -> Any? = { data ->
        (data as? Item)?.let { startIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + it.email))) }
        data
    }
    open val websiteInfoItemClick: (Any?) -> Any? = { data ->
        (data as? Item)?.let { item ->
            val address = if (item.www.startsWith("http")) item.www else "http://${item.www}"
            startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
        }
        data
    }

    /**
     * The info text falls back to the location_on_map string when address and city are both empty.
     * The fourth argument is true when there is an address or a position, so a city alone does not
     * make it true.
     */
    open val mapInfoItemCreator: (item: Item) -> InfoItem = { item ->
        val info = listOf(item.address, item.city).filter { it.isNotEmpty() }.joinToString(", ")
            .ifEmpty { getString(R.string.location_on_map) }
        InfoItem(mapInfoItemDrawableId, getString(R.string.map), info, item.address.isNotEmpty() || item.position != null, mapInfoItemClick, null, null, null)
    }
    /**
     * Shows only the first number, which is also what the dial click uses. For example, phone "12
     * 34, 56 78" shows "12 34".
     */
    open val phoneInfoItemCreator: (item: Item) -> InfoItem = { item ->
        InfoItem(phoneInfoItemDrawableId, getString(R.string.call), preparePhoneNumber(item.phone), item.phone.isNotEmpty(), phoneInfoItemClick, null, null, null)
    }
    open val emailInfoItemCreator: (item: Item) -> InfoItem = { item ->
        InfoItem(emailInfoItemDrawableId, getString(R.string.write), item.email, item.email.isNotEmpty(), emailInfoItemClick, null, null, null)
    }
    open val websiteInfoItemCreator: (item: Item) -> InfoItem = { item ->
        InfoItem(websiteInfoItemDrawableId, getString(R.string.visit), item.www, item.www.isNotEmpty(), websiteInfoItemClick, null, null, null)
    }

    val infoItemPager: HorizontalInfoPager?
        get() = view?.findViewById(R.id.info_item_pager)

    /**
     * The panel the description scrolls in.
     */
    val itemDetailPanel: View?
        get() = view?.findViewById(R.id.item_detail_scroll_panel)

    /**
     * Called once the item's views are prepared.
     */
    open fun onItemLoaded(item: Item) {}

    /**
     * descriptionWebView is null when the view does not exist or has no item_description.
     */
    abstract fun prepareDescription(description: String, descriptionWebView: WebView?)

    /**
     * The map, phone, e-mail and website entries.
     */
    fun getInfoPagerItems(item: Item): List<InfoItem> =
        listOf(mapInfoItemCreator(item), phoneInfoItemCreator(item), emailInfoItemCreator(item), websiteInfoItemCreator(item))

    /**
     * The first of the numbers that phone may list (separated by "," or ";").
     */
    fun preparePhoneNumber(phone: String): String = phone.split(',', ';').first().trim()

    /**
     * Loads the item of the arguments and shows it once this fragment's view exists; may be called
     * before then, e.g. in onCreate.
     */
    fun observeItem() {
        // The subscription exists before loadItem runs, so a result sent in response already has a
        // subscriber. It is disposed with compositeDisposable.
        itemEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { model ->
                if (model is ResponseModel.Success) onViewCreatedTransmitter.run<AbstractItemDetailFragment> {
                    // Order matters: the views are bound before onItemLoaded runs. The distance
                    // comes last, since it writes through baseItemBinder, which the bind step has
                    // already created.
                    prepareItemViews(model.data)
                    onItemLoaded(model.data)
                    if (observeLocation) observeDistance(model.data)
                }
            }
            .addTo(compositeDisposable)
        // Without arguments or an item id, the view model is asked for id 0.
        viewModel.loadItem(arguments?.getItemId() ?: 0)
    }

    open fun prepareItemViews(item: Item) {
        baseItemBinder.bind(item)
        preparePhotos(item)
        prepareDescription(item.description, view?.findViewById(R.id.item_description))
    }

    private fun preparePhotos(item: Item) {
        // A layout without item_photo_pager shows no photos, and an item with no photos hides the
        // container.
        val container = view?.findViewById<View>(R.id.item_photo_pager) ?: return
        val photos = item.multimediaList.filter { it.isPhoto }
        if (photos.isEmpty()) {
            container.visibility = View.GONE
            return
        }
        val pager = pagerBuilder.build()
        // The pager gets only the photo ids and builds each URL with the one-argument
        // getItemPictureUrl.
        pager.load(photos.map { it.id }) { UrlProvider.getItemPictureUrl(it) }
        pager.setOnItemClick { index -> pagerClick(item.multimediaList, index) }
        // Uses commitAllowingStateLoss because this runs from a stream callback that may come
        // after the state is saved, when commit would throw.
        childFragmentManager.beginTransaction().replace(R.id.item_photo_pager, pager).commitAllowingStateLoss()
    }

    private fun observeDistance(item: Item) {
        // An item without a position never gets a distance.
        val position = item.position ?: return
        observeUserLocation()
            .filter { it is LocationState.Success }
            .map { state ->
                val location = (state as LocationState.Success).location
                // distanceBetween writes the distance in metres to results[0]; for example, 1234.6
                // is rounded to 1235 before formatting.
                val results = FloatArray(1)
                Location.distanceBetween(location.latitude, location.longitude, position.latitude, position.longitude, results)
                results[0].roundToLong().toDistanceStringFormat()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { baseItemBinder.bindDistance(it) }
            .addTo(compositeDisposable)
    }

    private fun startIntent(intent: Intent) {
        val context = context ?: return
        // Nothing starts without a context or when no installed app takes the intent. Checking
        // resolveActivity first avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
