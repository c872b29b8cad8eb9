/*
 * Drives a send-games status area in which one of five views is shown at a time: progress, a
 * synchronization error, a missing-account message, a generic error with a retry control, or a
 * success message. Each show method hides the other views before revealing its own and setting its
 * text, so the last call made decides what the user sees. The views are looked up once, when the
 * binder is built, and every access uses a safe call, so a layout that lacks one of these ids
 * still works and that view is simply skipped.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import android.content.Context
import android.view.View
import android.widget.TextView

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.R

open class BaseSendGameBinder(itemView: View) {
    /**
     * Open so a subclass can supply other views; findViewById yields null when the id is absent
     * from the inflated layout, which is why each use is a safe call.
     */
    protected open val successTextView = itemView.findViewById<TextView>(R.id.success)
    protected open val errorTextView = itemView.findViewById<TextView>(R.id.error_text)
    protected open val synchronizeErrorTextView = itemView.findViewById<TextView>(R.id.synchronize_error)
    protected open val tryAgainView = itemView.findViewById<View>(R.id.try_again)
    protected open val progressView = itemView.findViewById<View>(R.id.progress)

    open fun showProgress() {
        successTextView?.visibility = View.GONE
        errorTextView?.visibility = View.GONE
        tryAgainView?.visibility = View.GONE
        synchronizeErrorTextView?.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
    }

    /**
     * With a quest name, the name is formatted into the specific message through the given
     * context; with null, the generic message comes from the application and the context goes
     * unused.
     */
    open fun showSynchronizeError(context: Context, questName: String? = null) {
        successTextView?.visibility = View.GONE
        progressView?.visibility = View.GONE
        errorTextView?.visibility = View.GONE
        tryAgainView?.visibility = View.GONE
        synchronizeErrorTextView?.visibility = View.VISIBLE
        questName?.let {
            synchronizeErrorTextView?.text = context.getString(R.string.msg_quest_cannot_synchronize_specific_quest, it)
        } ?: run {
            synchronizeErrorTextView?.text = BaseTreespotApplication.getString(R.string.msg_quest_cannot_synchronize_quest)
        }
    }

    open fun showNoAccount() {
        progressView?.visibility = View.GONE
        synchronizeErrorTextView?.visibility = View.GONE
        successTextView?.visibility = View.GONE
        tryAgainView?.visibility = View.GONE
        errorTextView?.visibility = View.VISIBLE
        errorTextView?.text = BaseTreespotApplication.getString(R.string.msg_create_account_to_send_games)
    }

    /**
     * Unlike the other states, the retry view stays visible alongside the error text.
     */
    open fun showError() {
        successTextView?.visibility = View.GONE
        progressView?.visibility = View.GONE
        synchronizeErrorTextView?.visibility = View.GONE
        errorTextView?.text = BaseTreespotApplication.getString(R.string.error_occurred)
        errorTextView?.visibility = View.VISIBLE
        tryAgainView?.visibility = View.VISIBLE
    }

    /**
     * Each of the three modes maps to its own success string.
     */
    open fun showSuccess(successMode: SuccessMode) {
        progressView?.visibility = View.GONE
        errorTextView?.visibility = View.GONE
        tryAgainView?.visibility = View.GONE
        synchronizeErrorTextView?.visibility = View.GONE
        successTextView?.visibility = View.VISIBLE
        when(successMode) {
            SuccessMode.NO_GAMES -> {
                successTextView?.text = BaseTreespotApplication.getString(R.string.no_games_to_send)
            }
            SuccessMode.ONE_GAME -> {
                successTextView?.text = BaseTreespotApplication.getString(R.string.msg_game_sending_completed)
            }
            SuccessMode.MANY_GAMES -> {
                successTextView?.text = BaseTreespotApplication.getString(R.string.msg_games_sending_completed)
            }
        }
    }

    enum class SuccessMode {
        NO_GAMES, ONE_GAME, MANY_GAMES;
    }
}
