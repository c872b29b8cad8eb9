/*
 * When the inherited send-game flow reports a sent game through onGameSend, this fragment shows
 * the single-game success state via the inherited binder.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.BaseSendGameBinder

abstract class AbstractSendGameSummaryFragment: AbstractSendGameFragment() {
    override fun onGameSend() {
        sendGameBinder.showSuccess(BaseSendGameBinder.SuccessMode.ONE_GAME)
    }
}
