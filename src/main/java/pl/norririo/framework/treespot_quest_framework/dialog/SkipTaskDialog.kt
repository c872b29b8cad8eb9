package pl.norririo.framework.treespot_quest_framework.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import pl.norririo.framework.treespot_quest_framework.R

/**
 * Asks whether to skip the current task; yes runs skipTask, which the host sets again whenever the
 * dialog is attached.
 */
class SkipTaskDialog : DialogFragment() {

    var skipTask: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.msg_quest_skip_task)
            .setPositiveButton(R.string.yes) { _, _ -> skipTask?.invoke() }
            .setNegativeButton(R.string.no, null)
            .create()
}
