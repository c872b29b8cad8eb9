/*
 * Hosts a game fragment inside a full-screen-styled dialog sized to 90% of the display width and
 * 80% of its height. On first creation it asks the subclass for the game fragment, hands it the
 * game read from this dialog's arguments and puts it in the container. After recreation it only
 * reattaches the finish callback to the fragment the child manager restored. When the game
 * finishes, this dialog's own listener runs and then the dialog dismisses.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.AbstractGameFragment
import pl.norririo.framework.treespot_quest_framework.extensions.getGame
import pl.norririo.framework.treespot_quest_framework.extensions.putGame

abstract class AbstractGameDialog : DialogFragment() {

    /**
     * Called only when there is no saved state; its arguments and listener are overwritten right
     * after, so it should return a new fragment.
     */
    abstract fun getGameDialogFragment(): AbstractGameFragment

    var gameFinishedListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()

        dialog?.apply {
            val point = Point()
            activity!!.windowManager.defaultDisplay.getSize(point)
            // For a 1080x1920 display this gives a 972x1536 window.
            val width = (point.x * 0.9f).toInt()
            val height = (point.y * 0.8f).toInt()
            window!!.setLayout(width, height)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = activity!!.layoutInflater.inflate(R.layout.quest_dialog_game, container, false)

        val game = arguments?.getGame()
        val gameArguments = Bundle().apply {
            game?.let { putGame(it) }
        }

        // After recreation the child manager restores the fragment itself, so replacing it again
        // would throw away the restored game; only the lambda, which is not saved, needs
        // reattaching.
        if (savedInstanceState == null) {
            childFragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.fragment_container,
                            getGameDialogFragment().apply {
                                arguments = gameArguments
                                gameFinishedListener = { onGameFinished() }
                            }
                    )
                    .commit()
        } else {
            (childFragmentManager.findFragmentById(R.id.fragment_container) as? AbstractGameFragment)?.let { fr ->
                fr.gameFinishedListener = { onGameFinished() }
            }
        }
        return view
    }

    /**
     * The outer listener runs before dismiss, while the dialog is still attached.
     */
    private fun onGameFinished() {
        gameFinishedListener?.invoke()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside touches cannot close it, so onGameFinished is the only exit path
        // here.
        isCancelable = false
    }


}
