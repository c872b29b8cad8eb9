/*
 * Builds an end-of-quest diploma screen whose score, stored user name, diploma text and
 * file-provider authority come from subclasses. When the view is restored, it shows the score,
 * then either shows the diploma at once for a saved name or first asks for a name and saves it.
 * Sharing captures the root layout as an image in the cache and hands its URI to a share action.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.diploma

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog

import pl.norririo.framework.core.extensions.saveToCache
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.shareImage
import pl.norririo.library.android_utils_library.uiThread
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.toBitmap

abstract class AbstractGetDiplomaFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_quest_get_diploma

    abstract fun loadGameScore(): Score
    abstract fun loadUserName(): String
    abstract fun saveUserName(name: String)
    abstract fun renderDiplomaText(): String
    abstract val fileProviderAuthority: String

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        renderGameView(loadGameScore())
        prepareClick()
    }

    private fun renderGameView(score: Score) {
        handleResultText(score.userScore, score.totalScore)
        // An empty stored name means none was saved yet. The dialog's false flag disallows an
        // empty answer, and cancelling the dialog finishes the activity instead of showing an
        // unnamed diploma.
        loadUserName().let {
            if (it.isNotEmpty()) {
                renderCongratulationMessage(it)
            } else {
                // No saved name yet: ask for one before showing the diploma
                MaterialDialog.Builder(context!!)
                    .input("", "", false) { _, sequence -> onNamePicked(sequence.toString()) }
                    .title(getString(R.string.congratulations))
                    .content(getString(R.string.msg_quest_finished_enter_name_get_diploma))
                    .titleGravity(GravityEnum.CENTER)
                    .cancelListener {
                        finishActivity()
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * With score 7 and total 10, the label reads the score string followed by 7/10.
     */
    protected open fun handleResultText(score: Int, totalScore: Int) {
        view!!.findViewById<TextView>(R.id.result_text)
            .text = "${getString(R.string.score)} $score/$totalScore"
    }

    private fun onNamePicked(name: String) {
        saveUserName(name)
        renderCongratulationMessage(name)
    }

    private fun renderCongratulationMessage(userName: String) {
        view!!.findViewById<TextView>(R.id.diploma_text).text =
            renderDiplomaText()
        view!!.findViewById<TextView>(R.id.diploma_name).text =
            userName
        view!!.findViewById<Group>(R.id.diploma_text_group).visibility = View.VISIBLE
    }

    protected open fun shareDiploma(authority: String) {
        // The share button is hidden before the capture so it does not appear in the image, and is
        // shown again on the UI thread afterwards.
        view?.findViewById<View>(R.id.share)?.visibility = View.GONE
        doAsync {
            // Runs in the background and needs the fragment to still have its view and context
            // when it executes.
            val uri = view!!
                .findViewById<ConstraintLayout>(R.id.root)
                .toBitmap(50f)
                .saveToCache(context, authority)
            uiThread {
                view?.findViewById<View>(R.id.share)?.visibility = View.VISIBLE
                context.shareImage(uri!!)
            }
        }
    }

    protected open fun prepareClick() {
        view?.findViewById<View>(R.id.share)?.onClick { shareDiploma(fileProviderAuthority) }
        // Close only finishes the host when the context is an AppCompatActivity.
        view?.findViewById<View>(R.id.close)?.onClick { (context as? AppCompatActivity)?.finish() }
    }

}
