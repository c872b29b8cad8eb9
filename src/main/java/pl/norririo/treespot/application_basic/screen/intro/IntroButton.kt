/*
 * A compound view that inflates the intro button layout into itself and sets its icon and label
 * from XML attributes. The attributes come from the ResidingMenuButton styleable, so it takes
 * buttonImageSource and buttonText.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import pl.norririo.treespot.application_basic.R

class IntroButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.intro_button, this)

        // When built from code without attrs, the icon and text keep whatever the inflated layout
        // defines.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ResidingMenuButton)
            try {
                val buttonImage = typedArray.getDrawable(R.styleable.ResidingMenuButton_buttonImageSource)
                val buttonText = typedArray.getString(R.styleable.ResidingMenuButton_buttonText)
                // An attribute that is not set reads as null, which clears the image or the text.
                findViewById<ImageView>(R.id.intro_drawable).setImageDrawable(buttonImage)
                findViewById<TextView>(R.id.intro_text).text = buttonText
            } finally {
                // Recycling in finally returns the TypedArray even if a lookup throws.
                typedArray.recycle()
            }
        }
    }
}
