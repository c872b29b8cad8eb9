/*
 * A ConstraintLayout that inflates the residing_menu_button layout into itself and, when XML
 * attributes are supplied, copies the ResidingMenuButton image and text attributes into its
 * ImageView and TextView children.
 */
package pl.norririo.treespot.application_basic.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import pl.norririo.treespot.application_basic.R

class MenuButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflation has to come first so that the findViewById calls below can locate
        // menu_drawable and menu_text inside this view.
        View.inflate(context, R.layout.residing_menu_button, this)

        // When the view is built without XML attributes, the children are left as inflated.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ResidingMenuButton).run {
                try {
                    // An attribute that is absent yields null here, which clears the image or the
                    // text.
                    val imageSrcDrawable = getDrawable(R.styleable.ResidingMenuButton_buttonImageSource)
                    val textString = getString(R.styleable.ResidingMenuButton_buttonText)
                    findViewById<ImageView>(R.id.menu_drawable).apply {
                        setImageDrawable(imageSrcDrawable)
                    }
                    findViewById<TextView>(R.id.menu_text).apply {
                        text = textString
                    }
                } finally {
                    // The finally block releases the TypedArray even if a lookup throws.
                    recycle()
                }
            }
        }
    }
}
