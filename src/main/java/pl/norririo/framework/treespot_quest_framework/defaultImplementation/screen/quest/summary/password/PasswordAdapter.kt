/*
 * Shows a password as a row of single-character cells, where cells containing "_" are editable
 * guesses and the rest show fixed text. Each holder's text watcher forwards typing to a lambda set
 * on each bind, which compares the input with the matching character of the full password,
 * ignoring case. A match writes the correctly cased letter into the shared letters list, moves
 * focusPosition through PasswordDialog.findNextLetter and reports through letterCompleted. focus()
 * rebinds every row so that the row at focusPosition requests focus.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.treespot_quest_framework.R
import java.util.Locale

/**
 * fullLetters is indexed by the same positions as letters, so fullPassword must be at least as
 * long as password or onBindViewHolder throws.
 */
class PasswordAdapter(private val context: Context, password: String, fullPassword: String) :
    RecyclerView.Adapter<PasswordAdapter.PasswordViewHolder>() {

    private val letters: MutableList<String> = password.map { it.toString() }.toMutableList()
    private val fullLetters = fullPassword.map { it.toString() }

    /**
     * Receives the completed position and the adapter's own letters list, not a copy.
     */
    var letterCompleted: ((Pair<Int, List<String>>) -> Unit)? = null
    /**
     * This is -1 when no cell contains "_", so no row ever requests focus.
     */
    private var focusPosition = letters.indexOfFirst { it.contains("_") }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PasswordViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.row_letter, parent, false)
        return PasswordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return letters.size
    }

    override fun onBindViewHolder(holder: PasswordViewHolder, position: Int) {
        holder.bind(letters[position], fullLetters[position])
    }

    fun focus() {
        // Rebinding all rows is what lets bind call requestFocus on the row at focusPosition.
        notifyDataSetChanged()
    }

    inner class PasswordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val letterText = itemView.findViewById<EditText>(R.id.letter)
        private val background = itemView.findViewById<View>(R.id.background)

        /**
         * Replaced on every bind, so a recycled holder never checks input against the letter of
         * its previous position.
         */
        private var onTextChanged: ((String) -> Unit)? = null

        init {
            letterText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(it: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    onTextChanged?.invoke(it!!.toString())
                }

            })
        }

        fun bind(letter: String, fullLetter: String) {

            if (layoutPosition == focusPosition) {
                letterText.requestFocus()
            }

            if (letter.contains("_")) {
                letterText.hint = "?"
                letterText.setText("")

                letterText.isEnabled = true

                onTextChanged = {
                    if (it.lowercase(Locale.getDefault()) == fullLetter.lowercase(Locale.getDefault())) {
                        // For example, typing "a" where fullLetter is "A" stores "A". Both
                        // branches store fullLetter's casing.
                        letters[layoutPosition] = if (it != fullLetter) fullLetter else it
                        background.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        letterText.setTextColor(ContextCompat.getColor(context, R.color.black_50))
                        // Only the stored index moves here. Focus changes at the next rebind, for
                        // example through focus().
                        focusPosition = PasswordDialog.findNextLetter(layoutPosition, letters)
                        letterCompleted?.invoke(layoutPosition to letters)
                    } else {
                        // Cleared input goes back to the neutral colors, while any other wrong
                        // text shows red_error with white text.
                        if (it.isEmpty()) {
                            background.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                            letterText.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black_50
                                )
                            )
                        } else {
                            background.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.red_error
                                )
                            )
                            letterText.setTextColor(ContextCompat.getColor(context, R.color.white))
                        }

                    }
                }
            } else {

                // The no-op lambda is set before setText, so the watcher ignores the fixed letter
                // written on the next line.
                onTextChanged = {}
                letterText.setText(letter)

                letterText.isEnabled = false

                background.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                letterText.setTextColor(ContextCompat.getColor(context, R.color.black_50))
            }
        }
    }
}
