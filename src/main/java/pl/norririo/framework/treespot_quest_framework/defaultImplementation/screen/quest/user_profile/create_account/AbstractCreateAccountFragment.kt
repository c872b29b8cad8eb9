/*
 * A sign-up screen: tapping the send button reads the form into a RegisterUser, marks the button
 * half done and disabled, and passes the user to the subclass's view model for registration. The
 * result is handled on the main thread, and the subscription is added to compositeDisposable. An
 * "OK" status stores the token and login, starts the subclass's background service with the
 * send-quests task, and finishes the activity. Any other status, or a failed request, shows an
 * error state and resets the button after two seconds.
 */
package pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.create_account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dd.processbutton.iml.ActionProcessButton
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.treespot_quest_framework.R
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.UserPreferences
import pl.norririo.framework.treespot_quest_framework.defaultImplementation.screen.quest.user_profile.ranking.AbstractUserProfileViewModel
import pl.norririo.framework.treespot_quest_framework.entities.user.RegisterUser
import pl.norririo.framework.treespot_quest_framework.taskFactory.QuestTaskConstants
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractCreateAccountFragment : ArgumentProcessorFragment() {

    override val layoutId = R.layout.fragment_create_account
    abstract val viewModel: AbstractUserProfileViewModel

    /**
     * Service started after a successful registration, with a bundle carrying the send-quests
     * task.
     */
    abstract val backgroundTaskServiceClass: Class<*>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call means no listener is attached when the layout has no send button.
        requireView().findViewById<ActionProcessButton>(R.id.send)?.onClick {
            // Disabling the button blocks a second submission while a request is in flight.
            requireView().findViewById<ActionProcessButton>(R.id.send).run {
                progress = 50
                isEnabled = false
            }
            // The fields are read when the button is tapped, so the latest input is sent.
            val user = prepareUserInfo()

            compositeDisposable.add(viewModel.register(user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // An exact, case-sensitive match: any other status, including "ok", takes
                        // the error branch.
                        if (it.status == "OK") {
                            requireView().findViewById<ActionProcessButton>(R.id.send).progress = 100

                            clearErrors()

                            // The token is saved only when the response carries one, but the login
                            // from the submitted form is always saved.
                            it.token?.let { UserPreferences.saveToken(it) }
                            UserPreferences.saveUserName(user.login)

                            Bundle().apply {
                                putServiceTask(QuestTaskConstants.SEND_QUESTS_TASK)
                            }.let { bundle ->
                                requireContext().startService(
                                        IntentFactory.createWithBundle(
                                                requireContext(),
                                                backgroundTaskServiceClass,
                                                bundle
                                        )
                                )
                            }
                            finishActivity()
                        } else {
                            // Each error entry holds a list of messages, and all of them are
                            // flattened into one list. For example, {login: [a, b], email: [c]}
                            // gives the text "a\nb\nc\n". Null errors leave the text empty.
                            val errorsList = ArrayList<String>()

                            it.errors?.forEach {
                                errorsList.addAll(it.value)
                            }
                            val errorsMsg = StringBuilder()
                            errorsList.forEach {
                                errorsMsg.append(it + "\n")
                            }
                            requireView().findViewById<TextView>(R.id.errors).text = errorsMsg.toString()

                            // A progress of -1 puts the button into its error look until the
                            // delayed reset runs.
                            requireView().findViewById<ActionProcessButton>(R.id.send)
                                    .progress = -1

                            // The view may already be gone when the delayed reset runs
                            requireView().findViewById<ActionProcessButton>(R.id.send).postDelayed({
                                getView()?.findViewById<ActionProcessButton>(R.id.send)?.progress = 0
                                getView()?.findViewById<ActionProcessButton>(R.id.send)?.text = getString(R.string.try_again)
                            }, 2000)
                        }
                        // Reached after both branches, so the button is enabled again even after a
                        // successful registration.
                        requireView().findViewById<ActionProcessButton>(R.id.send).run {
                            isEnabled = true
                        }
                    }, {
                        // A failed request gets the same button reset as a rejected one, but no
                        // error text is written.
                        requireView().findViewById<ActionProcessButton>(R.id.send)
                                .progress = -1


                        requireView().findViewById<ActionProcessButton>(R.id.send).postDelayed({
                            getView()?.findViewById<ActionProcessButton>(R.id.send)?.progress = 0
                            getView()?.findViewById<ActionProcessButton>(R.id.send)?.text = getString(R.string.try_again)
                        }, 2000)
                        requireView().findViewById<ActionProcessButton>(R.id.send).run {
                            isEnabled = true
                        }
                    }))
        }
    }

    /**
     * Empties and hides the error text; it is called only after a successful registration.
     */
    internal fun clearErrors() {
        requireView().findViewById<TextView>(R.id.errors).run {
            text = ""
            visibility = View.GONE
        }

    }

    /**
     * The values are taken exactly as typed, with no trimming or validation. Empty fields give
     * empty strings, and the confirmation password is passed on without being compared.
     */
    internal fun prepareUserInfo(): RegisterUser {
        requireView().findViewById<EditText>(R.id.user_login).text.toString().let { login ->
            requireView().findViewById<EditText>(R.id.user_password).text.toString().let { password ->
                requireView().findViewById<EditText>(R.id.confirm_user_password).text.toString().let { confirmPassword ->
                    requireView().findViewById<EditText>(R.id.user_email).text.toString().let { email ->
                        return RegisterUser(login, password, confirmPassword, email)
                    }
                }
            }
        }
    }

}
