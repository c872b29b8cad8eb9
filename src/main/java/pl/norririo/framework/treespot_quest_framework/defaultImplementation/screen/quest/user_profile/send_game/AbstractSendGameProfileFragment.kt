/*
 * Profile version of the send screen: when sending finishes or nothing is left to send, it hides
 * the root view instead of navigating.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game

import android.view.View

import pl.norririo.framework.treespot_quest_framework.R

abstract class AbstractSendGameProfileFragment : AbstractSendGameFragment() {

    override fun onGameSend() {
        view?.findViewById<View>(R.id.root_view)?.visibility = View.GONE
    }
}
