/*
 * Supplies the send-game panel of the quest summary with its binder and with the background
 * service class taken from the application's settings.
 */
package pl.norririo.treespot.application_quest.screen.quest.summary

import android.view.ViewGroup
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.summary.AbstractSendGameSummaryFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.BaseSendGameBinder

class SendGameSummaryFragment : AbstractSendGameSummaryFragment() {

    /**
     * Lazy, so the root view must exist and be a ViewGroup on first use.
     */
    override val sendGameBinder: BaseSendGameBinder by lazy {
        BaseSendGameBinder(view as ViewGroup)
    }

    /**
     * Read from the global settings once, when this fragment is constructed.
     */
    override val backgroundTaskServiceClass: Class<*> = BaseTreespotApplication.settings.backgroundTaskServiceClass
}
