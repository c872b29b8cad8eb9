/*
 * Builds the user profile screen on a shared profile fragment base, supplying its view model,
 * binder, layout and send-game child fragment. Once the view exists, taps on three entries open
 * the level list, ranking and statistics activities, and a register tap opens account creation. A
 * subscription to user preference changes updates the screen on each emission: the register button
 * is hidden while a token is stored, and the saved user name or a guest label is shown. That
 * subscription is held in the inherited disposable container, so its lifetime follows that
 * container.
 */
package pl.norririo.treespot.application_quest.screen.quest.user_profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.treespot_quest_framework.binder.BaseUserProfileBinder
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user.AbstractUserViewModel
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.AbstractUserProfileFragment
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.send_game.AbstractSendGameFragment
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_quest.R
import pl.norririo.treespot.application_quest.screen.quest.level.QuestLevelListActivity
import pl.norririo.treespot.application_quest.screen.quest.list.user_info.UserViewModel
import pl.norririo.treespot.application_quest.screen.quest.user_profile.ranking.RankingActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.register.CreateAccountActivity
import pl.norririo.treespot.application_quest.screen.quest.user_profile.send_game.SendGameFragment
import pl.norririo.treespot.application_quest.screen.quest.user_profile.statistics.QuestStatisticsListActivity

class UserProfileFragment : AbstractUserProfileFragment() {

    /**
     * Obtained through the fragment-scoped provider, so the same UserViewModel instance is
     * returned across configuration changes while this fragment lives.
     */
    override val userViewModel: AbstractUserViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    /**
     * Lazy because it casts the fragment's root view; first access must come after the view is
     * created, since casting a null view to ViewGroup throws.
     */
    override val questUserInfoBinder: BaseUserProfileBinder by lazy {
        BaseUserProfileBinder(view as ViewGroup, context)
    }

    override val layoutId: Int = R.layout.fragment_user_profile

    override val sendGameFragment: AbstractSendGameFragment = SendGameFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe-call lookups let the layout leave out any of these entries; a missing view just
        // gets no click handler.
        view.findViewById<View>(R.id.more_levels)?.onClick {
            context.startWithDefaultAnimation(Intent(context, QuestLevelListActivity::class.java))
        }
        view.findViewById<View>(R.id.more_rank)?.onClick {
            context.startWithDefaultAnimation(Intent(context, RankingActivity::class.java))
        }
        view.findViewById<View>(R.id.more_stats)?.onClick {
            context.startWithDefaultAnimation(
                Intent(
                    context,
                    QuestStatisticsListActivity::class.java
                )
            )
        }
        // Looked up once so the preference callback and the click handler below share the same
        // references; either may be null if absent from the layout.
        val registerButton: View? = view.findViewById(R.id.register_user)
        val userName: TextView? = view.findViewById(R.id.user_name)
        compositeDisposable.add(
            UserPreferences.observe()
                .subscribe({
                    // A non-empty stored token counts as registered and hides the button, and an
                    // empty token shows it again, so it follows later token changes.
                    if (UserPreferences.loadToken().isNotEmpty()) {
                        registerButton?.visibility = View.GONE
                    } else {
                        registerButton?.visibility = View.VISIBLE
                    }
                    val savedUserName = UserPreferences.loadUserName()
                    // Any non-empty saved name is shown as stored; an empty one falls back to the
                    // guest string resource.
                    if (savedUserName.isNotEmpty()) {
                        userName?.text = savedUserName
                    } else {
                        userName?.text = getString(R.string.guest)
                    }
                }, { throw it }
                )
        )
        // Opens account creation; the button only receives taps while the callback above keeps it
        // visible, that is, while no token is stored.
        registerButton?.onClick {
            context.startWithDefaultAnimation(Intent(context, CreateAccountActivity::class.java))
        }
    }
}
