/*
 * Shows a configurable dialog described by a DialogInfo that init stores in the arguments.
 * onViewCreated fills the title, text, buttons and image from resource ids, and hides the right
 * button and the image when their ids are null. PASSWORD dialogs instead show the new password
 * coloured character by character against the old one. The left button passes a map to
 * leftButtonListener, the right button calls rightButtonListener, and both then dismiss.
 * leftButtonInvoke records a left press across recreation, so that a PASSWORD dialog destroyed
 * without that press still calls leftButtonListener, with an empty map.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.view_utils_library.onClick

class DialogManager : DialogFragment() {

    /**
     * Plain fields, not saved in the bundle, so a recreated instance has no listeners until the
     * caller sets them again.
     */
    var leftButtonListener: ((arguments: Map<String, Any>) -> Unit)? = null
    var rightButtonListener: (() -> Unit)? = null

    /**
     * Must be restored before onDestroy reads it, otherwise a left press made before recreation
     * would be forgotten.
     */
    private var leftButtonInvoke = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.quest_dialog_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.apply {
            leftButtonInvoke = getBoolean(leftButtonInvokeArgument, false)
        }

        // Without a DialogInfo in the arguments nothing is filled in, and only the right button
        // gets a click handler.
        type?.let { type ->
            requireView().findViewById<TextView>(R.id.title).text = context!!.getString(type.title)
            type.description?.let {
                requireView().findViewById<TextView>(R.id.text).text = context!!.getString(it)
            }

            // Replaces any description text with the coloured password at 24dp.
            if (type.dialogType is DialogType.PASSWORD) {
                requireView().findViewById<TextView>(R.id.text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                requireView().findViewById<TextView>(R.id.text).setText(preparePassword(type.dialogType.newPassword, type.dialogType.oldPassword), TextView.BufferType.SPANNABLE)
            }

            requireView().findViewById<Button>(R.id.left_button).text = context!!.getString(type.buttonOk)
            type.buttonCancel?.let {
                requireView().findViewById<Button>(R.id.right_button).apply {
                    visibility = View.VISIBLE
                    text = this@DialogManager.context!!.getString(it)
                }

            } ?: run {
                requireView().findViewById<Button>(R.id.right_button).visibility = View.GONE
            }

            type.icon?.let {
                requireView().findViewById<ImageView>(R.id.image).apply {
                    visibility = View.VISIBLE
                    setImageResource(it)
                }

            } ?: run {
                requireView().findViewById<ImageView>(R.id.image).visibility = View.GONE
            }

            requireView().findViewById<Button>(R.id.left_button)
                .onClick {
                    // RESET_GAME passes its quest under questArgument; every other type passes an
                    // empty map.
                    leftButtonListener?.invoke(if(type.dialogType is DialogType.RESET_GAME) mapOf(Pair(questArgument, type.dialogType.quest)) else mapOf())
                    // Set before dismiss so that the following onDestroy does not call the
                    // listener a second time.
                    leftButtonInvoke = true
                    dismiss()
                }
        }


        // Wired even when the button is hidden, because it sits outside the type block.
        requireView().findViewById<Button>(R.id.right_button)
                .onClick {
                    rightButtonListener?.invoke()
                    dismiss()
                }
    }

    // Characters matching the old password are grey, changed ones green
    private fun preparePassword(newPassword: String, oldPassword: String): SpannableStringBuilder {

        val stringBuilder = SpannableStringBuilder()
        var index = 0
        for (char in newPassword.toCharArray()) {
            val line = SpannableString(char.toString())
            if(char == oldPassword[index++]) {
                line.setSpan(ForegroundColorSpan(Color.GRAY), 0, line.length, 0)
            } else {
                line.setSpan(ForegroundColorSpan(Color.GREEN), 0, line.length, 0)
            }
            stringBuilder.append(line)
        }
        return stringBuilder
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(leftButtonInvokeArgument, leftButtonInvoke)
    }


    companion object {
        const val dialogArgument = "dialogType"
        const val leftButtonInvokeArgument = "leftButtonInvokeArgument"
        const val questArgument = "questArgument"

        /**
         * Prefer this over the constructor, because type reads the DialogInfo only from these
         * arguments.
         */
        fun init(dialogInfo: DialogInfo) : DialogManager {
            return DialogManager().apply {
                arguments = Bundle().apply {
                    putParcelable(dialogArgument, dialogInfo)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        type?.apply {
            // A PASSWORD dialog closed any way other than the left button still notifies the left
            // listener, with an empty map.
            if(dialogType is DialogType.PASSWORD && !leftButtonInvoke) leftButtonListener?.invoke(emptyMap())
        }
    }

    /**
     * Unparcelled from the arguments on each access; null when the dialog was not created through
     * init.
     */
    val type: DialogInfo?
        get() = arguments?.getParcelable<DialogInfo>(dialogArgument)
}
