/*
 * Supplies the intro list's rows: each row is inflated from row_intro and wrapped in an
 * IntroViewHolder, and every item shares one view type.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.lists.recyclerView.normal.ViewHolderManager
import pl.norririo.treespot.application_basic.R

class IntroViewHolderManager(val layoutInflater: LayoutInflater) : ViewHolderManager<IntroModel>() {

    override fun createViewHolder(viewType: Int, parent: ViewGroup?): BaseViewHolder<IntroModel> {
        return IntroViewHolder(itemView = layoutInflater.createViewHolderView(R.layout.row_intro, parent))
    }

    override fun getType(item: IntroModel, position: Int): Int {
        // There is one layout for all items, so the type is the same constant.
        return 0
    }
}

fun LayoutInflater.createViewHolderView(@LayoutRes layoutId: Int, parent: ViewGroup?): View {
    // The parent only lends layout params; attachToRoot false leaves attaching the row to the
    // list.
    return inflate(layoutId, parent, false)
}
