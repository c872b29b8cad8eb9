/*
 * Binds an AbstractSimpleItem to a row view by looking up fixed child ids in the given ViewGroup
 * on every bind call; a layout lacking an id just skips that part. bind sets the name and the
 * pictures itself, loading pictures through the application's image manager. It hands the address
 * to setItemAddress and the distance to bindDistance. Both are open, so subclasses such as
 * BaseTripBinder can replace them.
 */
package pl.norririo.framework.treespot_framework.binder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * Shows an item in view's child views, each optional: item_name, item_address, item_image (its
 * picture, or the settings' error picture), item_category_icon, and its distance from the user in
 * item_distance_from_user_switcher with item_distance_from_user_icon.
 */
open class BaseItemBinder<T : AbstractSimpleItem>(protected val view: ViewGroup) {

    /**
     * Applied to both switcher children on every bindDistance call, so a change takes effect on
     * the next bind.
     */
    open var defaultDistanceFromUserTextColor: Int = Color.BLACK

    open fun bind(entity: T) {
        view.findViewById<TextView>(R.id.item_name)?.text = entity.name
        setItemAddress(view.findViewById(R.id.item_address), entity)
        // Every bind sets the image, so a reused view never keeps another item's picture; without
        // a photo the error drawable is shown instead of leaving it blank.
        view.findViewById<ImageView>(R.id.item_image)?.let { image ->
            if (entity.hasPhoto) BaseTreespotApplication.imageManager.loadItemPicture(entity.photoId, image, BaseTreespotApplication.settings.defaultPhotoSize)
            else image.setImageResource(BaseTreespotApplication.settings.errorDrawable)
        }
        // The icon is chosen by the item's main category id.
        view.findViewById<ImageView>(R.id.item_category_icon)?.let { BaseTreespotApplication.imageManager.loadCategoryIcon(entity.categoryId, it) }
        bindDistance(entity.distanceFromUser)
    }

    /**
     * The address, hidden when empty.
     */
    open fun setItemAddress(addrestTextView: TextView?, entity: T) {
        addrestTextView?.apply {
            text = entity.address
            visibility = if (entity.address.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Empty text (distance unknown) keeps the switcher's and icon's space but hides them.
     */
    open fun bindDistance(distanceText: String) {
        view.findViewById<TextSwitcher>(R.id.item_distance_from_user_switcher)?.apply {
            // The switcher needs a factory to create its two TextViews; they are coloured only
            // after that, so getChildAt(0) and getChildAt(1) exist.
            assureFactorySetOrSetDefault()
            (getChildAt(0) as? TextView)?.setTextColor(defaultDistanceFromUserTextColor)
            (getChildAt(1) as? TextView)?.setTextColor(defaultDistanceFromUserTextColor)
            // INVISIBLE rather than GONE, so the row's layout stays the same whether or not the
            // distance is known.
            val visibility = if (distanceText.isEmpty()) View.INVISIBLE else View.VISIBLE
            setText(distanceText)
            this.visibility = visibility
            // The icon takes the switcher's visibility, and it is updated only when the switcher
            // exists in the layout.
            view.findViewById<ImageView>(R.id.item_distance_from_user_icon)?.visibility = visibility
        }
    }
}
