/*
 * Completes the inherited send-game fragment with a binder over its root view and the background
 * task service class taken from application settings.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile.send_game

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameProfileFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.BaseSendGameBinder
import android.view.ViewGroup

class SendGameFragment : AbstractSendGameProfileFragment() {
    /**
     * Lazy because view is null until the fragment's view is created; the cast throws if this is
     * first read earlier.
     */
    override val sendGameBinder: BaseSendGameBinder by lazy { BaseSendGameBinder(view as ViewGroup) }
    override val backgroundTaskServiceClass = BaseTreespotApplication.settings.backgroundTaskServiceClass
}
