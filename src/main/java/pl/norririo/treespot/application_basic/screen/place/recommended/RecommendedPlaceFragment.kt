/*
 * Shows one recommended place in a fragment and keeps a live distance to it. After the layout is
 * inflated, onViewCreated reads the item from the arguments, fills the static fields in
 * prepareView and then starts observeLocation. observeLocation turns location updates into a
 * rounded distance in metres and writes it into a TextSwitcher on the main thread. The
 * subscription is added to compositeDisposable.
 */
package pl.norririo.treespot.application_basic.screen.place.recommended

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.simpleItem
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.treespot.application_basic.R

class RecommendedPlaceFragment : AbstractPostFragment() {


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.row_recommended, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without arguments nothing is bound and no location updates are requested.
    arguments?.let {
      val simpleItem = it.simpleItem
      prepareView(view, simpleItem)
      observeLocation(view, simpleItem)
    }
  }
  private fun observeLocation(view: View, entity: SimpleItem) {
    // Balanced power accuracy, with the regular interval set by 30L.toMilis() and updates accepted
    // no more often than 5L.toMilis().
    val locationRequest = LocationRequest.create()
      .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
      .setFastestInterval(5L.toMilis())
      .setInterval(30L.toMilis())
    // Only LocationState.Success values reach the distance calculation; any other state is dropped
    // by ofType.
    val disposable = observeUserLocation(locationRequest)
      .ofType(LocationState.Success::class.java).map { it.location }
      .distinctUntilChanged { previous, current -> previous.latitude == current.latitude && previous.longitude == current.longitude }
      .subscribeOn(Schedulers.newThread())
      .map { location ->
        // Pair of the distance to the item in metres and its display text
        val results = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, entity.latitude, entity.longitude, results)
        // toLong drops the fraction, so 152.8 m becomes 152 and is shown as "152 m".
        val distance = results[0].toLong()
        Pair(distance, "$distance m")
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        val distanceText = it?.second ?:""
        view.findViewById<TextSwitcher>(R.id.item_distance_from_user_switcher)?.apply {
          // Children 0 and 1 are cast to TextView below, so the switcher must have its two views
          // before those casts.
          assureFactorySetOrSetDefault()
          (getChildAt(0) as TextView).setTextColor(ContextCompat.getColor(context, R.color.baseFontColor))
          (getChildAt(1) as TextView).setTextColor(ContextCompat.getColor(this@RecommendedPlaceFragment.context, R.color.baseFontColor))
          if(distanceText.isNotEmpty()) {
            setText(distanceText)
            visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.item_distance_from_user_icon)?.visibility = View.VISIBLE
          }
          else{
            setText("")
            visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.item_distance_from_user_icon)?.visibility = View.INVISIBLE
          }
        }
      }
    // Added to compositeDisposable so it can be disposed along with the other subscriptions held
    // there.
    compositeDisposable.add(disposable)
  }

  /**
   * A null item leaves the inflated layout as it is.
   */
  private fun prepareView(view: View, data: SimpleItem?) {
    data?.let { item ->
      if(item.hasPhoto) BaseTreespotApplication.imageManager.loadItemPicture(item.photoId, view.findViewById(R.id.item_image), BaseTreespotApplication.settings.defaultPhotoSize)
      else view.findViewById<ImageView>(R.id.item_image).setImageResource(BaseTreespotApplication.settings.errorDrawable)
      BaseTreespotApplication.imageManager.loadCategoryIcon(item.categoryId, view.findViewById(R.id.item_category_icon))
      view.findViewById<TextView>(R.id.item_name)?.setText(item.name)
      // Only the city is shown in the address line; an empty city hides the view.
      if(item.city.isEmpty()) view.findViewById<TextView>(R.id.item_address).visibility = View.GONE
      else view.findViewById<TextView>(R.id.item_address)?.setText(item.city)
    }
  }
}
