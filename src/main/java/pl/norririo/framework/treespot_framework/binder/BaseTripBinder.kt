package pl.norririo.framework.treespot_framework.binder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * Shows a trip as BaseItemBinder shows an item, with the town where it starts in place of an
 * address.
 */
open class BaseTripBinder<T : AbstractSimpleItem>(view: ViewGroup) : BaseItemBinder<T>(view) {

    override fun setItemAddress(addrestTextView: TextView?, entity: T) {
        addrestTextView?.apply {
            text = entity.city
            visibility = if (entity.city.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
