/*
 * Asks the user to confirm an audioguide restart. It holds no reset logic and only runs the
 * resetAudioguide callback that its parent assigns.
 */
package pl.norririo.treespot.application_audioguide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.library.view_utils_library.onClick

class ResetDialog : DialogFragment() {

    /**
     * Stays null until the parent sets it. If it is still null, "yes" only dismisses the dialog.
     */
    var resetAudioguide: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_reset_audioguide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        view?.apply {
            findViewById<TextView>(R.id.yes).onClick {
                // The dialog is dismissed before the callback runs, so the reset happens after it
                // closes.
                dismiss()
                resetAudioguide?.invoke()
            }
            findViewById<TextView>(R.id.no).onClick {
                dismiss()
            }
        }
    }

}
