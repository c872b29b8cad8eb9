/*
 * Shows the bailout logos layout as a dialog that its close button dismisses.
 */
package pl.norririo.treespot.application_basic.screen.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R

class IntroBailoutDialog : DialogFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_intro_bailout_logos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() returns the view inflated in onCreateView, so the close button is looked
        // up in the logos layout and must exist there.
        requireView()
            .findViewById<ImageView>(R.id.close_button)
            .onClick {
                dismiss()
            }
    }



}
