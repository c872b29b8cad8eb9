/*
 * Shows a dialog where the user fills in the "_" blanks of a password, one letter cell at a time,
 * in a horizontal list. onViewStateRestored builds the adapter from the arguments or saved state,
 * wires its letterCompleted callback and jumps to the first blank. Each completed letter rebuilds
 * actualPassword and moves to the next blank through findNextLetter. When no blank is left, the
 * listener gets the full password and the dialog closes. actualPassword is written to the saved
 * state so that typed letters survive the dialog being recreated.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.password

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.view_utils_library.hideKeyboard
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.showKeyboard

class PasswordDialog : DialogFragment() {

    /**
     * Set by the caller and called with the result on completion or save; while null, results are
     * dropped.
     */
    var passwordListener: ((String) -> Unit)? = null

    /**
     * The letters entered so far, joined together; letterCompleted keeps it current and
     * onSaveInstanceState stores it.
     */
    private var actualPassword: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            val size = Point()
            activity!!.windowManager.defaultDisplay.getSize(size)
            // Takes 92% of the display width, e.g. 1080 px gives 993; the height wraps the
            // content.
            val width = (size.x * 0.92f).toInt()
            val height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    /**
     * Adds a scroll listener that removes itself and runs action the first time the list reaches
     * the idle scroll state.
     */
    fun doOnRecyclerReady(action: () -> Unit){

        requireView().findViewById<RecyclerView>(R.id.password_list).addOnScrollListener(object: RecyclerView.OnScrollListener(){

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    requireView().findViewById<RecyclerView>(R.id.password_list).removeOnScrollListener(this)
                    action()
                }
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        val fullPassword = arguments?.getString(fullPasswordTag) ?: ""
        // A fresh start reads the partly filled password from the arguments, using "" if there is
        // none; after recreation it reads the saved bundle instead.
        val password: String = if (savedInstanceState == null) arguments?.getString(passwordTag) ?: "" else savedInstanceState.getString(passwordRestore)

        actualPassword = password

        val passwordAdapter = PasswordAdapter(requireContext(), password, fullPassword)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
        requireView().findViewById<RecyclerView>(R.id.password_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.password_list).adapter = passwordAdapter

        // Scrolls to the cell, then gives the adapter focus, waiting for the scroll to go idle if
        // the list is still computing its layout.
        val scrollToIndex = {index:Int ->
            scroll(layoutManager, index)

            if(requireView().findViewById<RecyclerView>(R.id.password_list).isComputingLayout){
               doOnRecyclerReady {
                   passwordAdapter.focus()
               }
            }else{
               passwordAdapter.focus()
            }
        }

        // Receives the index just filled and all letter strings; e.g. ["a","_","c"] joins to
        // "a_c".
        passwordAdapter.letterCompleted = {
            val index = it.first
            val letters = it.second

            actualPassword = StringBuilder().run {
                letters.forEach {
                    append(it)
                }

                toString()
            }

            val nextLetterIndex = findNextLetter(index, letters)

            if(nextLetterIndex == -1){
                // No blank is left anywhere, so the listener gets fullPassword from the arguments
                // rather than the typed letters.
                passwordListener?.invoke(fullPassword)
                context?.hideKeyboard(requireView())
                dismiss()
            }else{
               scrollToIndex(nextLetterIndex)
            }
        }

        // Finds the first blank of the starting password, e.g. "ab_d" gives 2; with no blank,
        // nothing scrolls and the keyboard stays hidden.
        var underlineIndex = -1
        for(i in password.indices){
            if(password[i].toString() == "_"){
              underlineIndex = i
              break
            }
        }

        if(underlineIndex != -1){
            scrollToIndex(underlineIndex)

            context?.showKeyboard()
        }

        // Save reports what has been typed so far, which may still contain blanks.
        requireView().findViewById<Button>(R.id.save).onClick {
            passwordListener?.invoke(actualPassword)
            context?.hideKeyboard(requireView())
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(passwordRestore, actualPassword)
    }

    // Scrolls the list so that the letter at the given index ends up in view, roughly centered
    fun scroll(layoutManager: LinearLayoutManager, index: Int){
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // This is one less than the number of visible cells: first 0 and last 6 give 6, so the
        // center and the offset are both 3.
        val visibleCount = lastVisible - firstVisible

        val centerVisibleIndex = (visibleCount / 2.0f).toInt()
        // For an odd count such as 5, the center is 2 (2.5 cut down) and the offset is 5/2 = 2.
        val offset = if(visibleCount % 2 == 0) visibleCount - centerVisibleIndex else visibleCount / 2

        if(index <= centerVisibleIndex){
            // A target within the first half jumps back to the start, unless the list is already
            // there.
            if(firstVisible > 0) requireView().findViewById<RecyclerView>(R.id.password_list).layoutManager?.scrollToPosition(0)
        }else{
            requireView().findViewById<RecyclerView>(R.id.password_list).smoothScrollToPosition(index + offset)
        }
    }

    companion object {

        /**
         * Argument keys for the partly filled and the full password; the third key holds the saved
         * typed letters.
         */
        const val passwordTag = "PasswordDialog_password"
        const val fullPasswordTag = "PasswordDialog_fullPassword"

        const val passwordRestore = "PasswordDialog_passwordRestore"

        // Finds the next unfilled letter from startIndex on, wrapping around to the beginning; -1 if none is left
        fun findNextLetter(startIndex: Int, letters: List<String>): Int{
            var nextIndex = -1

            // Searches from startIndex to the end: ["a","_","c","_"] from 2 gives 3, while
            // ["_","b","c"] from 1 finds nothing and wraps to 0. startIndex must lie within
            // 0..size for subList.
            var index = letters.subList(startIndex,letters.size).indexOfFirst { it.contains("_") }

            if(index != -1){
                nextIndex = startIndex + index
            }else{
                for(i in letters.indices){
                    if(letters[i].contains("_")){
                        nextIndex = i
                        break
                    }
                }
            }


            return nextIndex
        }
    }
}
