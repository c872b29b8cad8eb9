/*
 * Binds an IntroModel to a row: its title goes in the text view, and a tap anywhere on the row
 * calls its onClick.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.view.View
import android.widget.TextView
import pl.norririo.library.lists.recyclerView.normal.BaseViewHolder
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class IntroViewHolder(itemView: View) : BaseViewHolder<IntroModel>(itemView) {
    override fun bind(position: Int, entity: IntroModel) {
        val extraText = itemView.findViewById<TextView>(R.id.intro_extra_text_view)
        extraText.text = entity.title

        // The listener is replaced on each bind, so a recycled row runs its current model's
        // action.
        itemView.onClick {
            entity.onClick()
        }
    }
}
