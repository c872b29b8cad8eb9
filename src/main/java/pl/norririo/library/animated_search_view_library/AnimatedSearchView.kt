/*
 * Builds its two children in code, a weighted text field and a fixed icon, and switches between
 * two states through isExpanded, which only expand and collapse change.
 */
package pl.norririo.library.animated_search_view_library

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A search icon beside a text field that fades in and out. Tapping the icon expands the
 * field, or collapses it when already expanded. Collapsing clears the text.
 */
class AnimatedSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val editText = EditText(context)
    var isExpanded = false
        private set
    private val duration = 200L

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        editText.setSingleLine()
        editText.visibility = View.GONE
        val icon = ImageView(context)
        icon.setImageResource(android.R.drawable.ic_menu_search)
        icon.setOnClickListener { if (isExpanded) collapse() else expand() }
        // Width 0 with weight 1 lets the field fill whatever room the icon leaves.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun expand() {
        isExpanded = true
        // Cancels a running fade-out; a cancelled animation skips its end action, so it cannot set
        // the field to GONE after this expand.
        editText.animate().cancel()
        editText.visibility = View.VISIBLE
        // Starting from 0 makes the fade begin fully transparent, even when a collapse was halfway
        // through.
        editText.alpha = 0f
        editText.animate().alpha(1f).setDuration(duration).start()
        // Focus comes first, since the soft keyboard is shown for the focused field.
        editText.requestFocus()
        inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun collapse() {
        isExpanded = false
        editText.setText("")
        inputMethodManager().hideSoftInputFromWindow(editText.windowToken, 0)
        // Stops a fade-in still running, so the fade-out starts from the current alpha.
        editText.animate().cancel()
        // The field stays visible while it fades and turns GONE only when the fade ends.
        editText.animate().alpha(0f).setDuration(duration)
            .withEndAction { editText.visibility = View.GONE }.start()
    }

    private fun inputMethodManager() =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
