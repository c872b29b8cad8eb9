/*
 * Shows a title-less yes/no prompt from the dialog_new_audio layout; yes closes it and then runs
 * playNewAudio, while no only closes it.
 */
package pl.norririo.framework.treespot_audioguide_framework.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.treespotaudioguide.R

class NewAudioDialog : DialogFragment() {

    /**
     * Set by the host before the dialog is shown; while it is null, tapping yes just closes the
     * dialog.
     */
    var playNewAudio: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_new_audio, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if this fragment is not being shown as a dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        requireView().findViewById<TextView>(R.id.yes).onClick {
            dismiss()
            playNewAudio?.invoke()
        }

        requireView().findViewById<TextView>(R.id.no).onClick {
            dismiss()
        }
    }
}
