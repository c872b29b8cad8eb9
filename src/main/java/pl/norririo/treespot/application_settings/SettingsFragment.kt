/*
 * Shows the settings screen, which has a database-status panel, four offline-data panels (photos,
 * quests, audio, maps) and a switch for syncing over Wi-Fi only. The panels are bound to view
 * models shared with the host activity. All wiring happens in onViewStateRestored: observers are
 * attached to the view lifecycle first, then every view model is started, so whatever start()
 * emits already has a listener. Database state goes through onNewDatabaseResponse, which picks
 * exactly one of three displays. Synchronize effects from all five view models end in
 * startBgService, which packs their tasks into a bundle for the configured background service
 * class.
 */
package pl.norririo.treespot.application_settings

import android.content.Intent
import android.os.Bundle
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.LoadingType
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewEffect
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsDatabaseViewModel
import pl.norririo.framework.core_treespot_framework.settings.viewModel.database.SettingsViewState
import pl.norririo.framework.core_treespot_framework.settings.viewModel.offlineData.OfflineDataViewEffect
import pl.norririo.library.mvvm.architecture.liveData.observeEvent
import pl.norririo.library.mvvm.architecture.liveData.observeSkipNull
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.binder.DatabaseViewBinder
import pl.norririo.treespot.application_settings.map_area.MapAreaActivity
import pl.norririo.treespot.application_settings.view.OfflineAudioDataView
import pl.norririo.treespot.application_settings.view.OfflineMapDataView
import pl.norririo.treespot.application_settings.view.OfflinePhotosDataView
import pl.norririo.treespot.application_settings.view.OfflineQuestsDataView
import pl.norririo.treespot.application_settings.viewModels.OfflineAudioViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineMapViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflinePhotosViewModel
import pl.norririo.treespot.application_settings.viewModels.OfflineQuestsViewModel

class SettingsFragment : ArgumentProcessorFragment() {

    override val layoutId: Int = R.layout.fragment_new_settings

    /**
     * Injected through Koin. It is read once to set the Wi-Fi switch and written on every toggle
     * of that switch.
     */
    private val synchronizationPreferences: SynchronizationPreferences by inject()

    /**
     * sharedViewModel scopes these five view models to the host activity. They outlive this
     * fragment's view and keep their state when the view is recreated.
     */
    private val databaseViewModel: SettingsDatabaseViewModel by sharedViewModel()

    private val offlinePhotosDataViewModel: OfflinePhotosViewModel by sharedViewModel()

    private val offlineQuestsDataViewModel: OfflineQuestsViewModel by sharedViewModel()

    private val offlineAudioDataViewModel: OfflineAudioViewModel by sharedViewModel()

    private val offlineMapsDataViewModel: OfflineMapViewModel by sharedViewModel()

    private val databaseViewBinder: DatabaseViewBinder get() {
        // Built at each access around the current view, so a recreated view is the one updated;
        // touching it before the view is created makes view!! throw.
        return DatabaseViewBinder(view!!)
    }

    /**
     * Runs on each view creation, after the framework has restored view state. Values set here,
     * such as the switch state, are therefore not overwritten by restored state. Observers tied to
     * viewLifecycleOwner are removed with the view, and each new view registers them again and
     * calls start() again.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        databaseViewModel.viewStateData.observeSkipNull(viewLifecycleOwner) {
            onNewDatabaseResponse(it)
        }
        // The photos panel is bound without a file provider. The quests, audio and maps panels
        // each get the provider for their own FileType.
        requireView().findViewById<OfflinePhotosDataView>(R.id.offline_photos)
                .bindViewModel(offlinePhotosDataViewModel, viewLifecycleOwner)

        requireView().findViewById<OfflineQuestsDataView>(R.id.offline_quests)
                .bindViewModel(
                        offlineQuestsDataViewModel,
                        viewLifecycleOwner,
                        BaseTreespotApplication.fileSettings.getFileProvider(FileType.QUEST)
                )

        requireView().findViewById<OfflineAudioDataView>(R.id.offline_audio)
                .bindViewModel(
                        offlineAudioDataViewModel,
                        viewLifecycleOwner,
                        BaseTreespotApplication.fileSettings.getFileProvider(FileType.AUDIO)
                )

        requireView().findViewById<OfflineMapDataView>(R.id.offline_maps)
                .bindViewModel(
                        offlineMapsDataViewModel,
                        viewLifecycleOwner,
                        BaseTreespotApplication.fileSettings.getFileProvider(FileType.MAP)
                )

        // Only this observer takes database effects. The four offline view models below share one
        // handler, onNewOfflineDataViewEffect.
        databaseViewModel.viewEffectData.observeEvent(
                viewLifecycleOwner,
                ::onNewSettingsDatabaseViewEffect
        )
        offlinePhotosDataViewModel.viewEffectData.observeEvent(
                viewLifecycleOwner,
                ::onNewOfflineDataViewEffect
        )
        offlineQuestsDataViewModel.viewEffectData.observeEvent(
                viewLifecycleOwner,
                ::onNewOfflineDataViewEffect
        )
        offlineAudioDataViewModel.viewEffectData.observeEvent(
                viewLifecycleOwner,
                ::onNewOfflineDataViewEffect
        )
        offlineMapsDataViewModel.viewEffectData.observeEvent(
                viewLifecycleOwner,
                ::onNewOfflineDataViewEffect
        )

        // The view models are started only after every observer above is registered.
        databaseViewModel.start()

        offlinePhotosDataViewModel.start()
        offlineQuestsDataViewModel.start()
        offlineAudioDataViewModel.start()
        offlineMapsDataViewModel.start()


        // The switch is set before its listener is attached below. This keeps the initial value
        // from being written back to the preferences.
        requireView().findViewById<Switch>(R.id.over_wifi).isChecked =
                synchronizationPreferences.synchronizeOverWifiOnly()

        prepareApplicationVersion(BaseTreespotApplication.settings.applicationVersion)

        // The safe call skips the click handler when the layout has no view with this id.
        requireView().findViewById<TextView>(R.id.about_app)?.onClick {
            BaseTreespotApplication.projectNavigator.invoke(context, ApplicationTags.aboutAppTag)
        }

        requireView().findViewById<TextView>(R.id.policy_privacy)?.onClick {
            BaseTreespotApplication.projectNavigator.invoke(
                    context,
                    ApplicationTags.policyPrivacyTag
            )
        }

        // Every user toggle is persisted immediately. There is no confirmation step and no
        // rollback.
        requireView().findViewById<Switch>(R.id.over_wifi)
                .setOnCheckedChangeListener { _, synchronizeOverWifi ->
                    synchronizationPreferences.putSynchronizeOverWifi(synchronizeOverWifi)
                }

    }

    /**
     * The three branches are checked in priority order: loading beats error, and error beats the
     * database info. For example, a state with loadingType not NONE and showError true shows only
     * the loading display. beginDelayedTransition animates the visibility changes the binder makes
     * on the root layout.
     */
    private fun onNewDatabaseResponse(viewState: SettingsViewState) {
        TransitionManager.beginDelayedTransition(
                requireView().findViewById<ConstraintLayout>(R.id.root)
        )

        if (viewState.loadingType != LoadingType.NONE) {
            databaseViewBinder.hideError()
            databaseViewBinder.showLoading(viewState.loadingType)

        } else if (viewState.showError) {
            databaseViewBinder.hideLoading()
            // The retry action asks the view model to check the update time again. That new check
            // then arrives here as a fresh view state.
            databaseViewBinder.showError(viewState.errorMessage) {
                databaseViewModel.checkUpdateTime()
            }

        } else {
            databaseViewBinder.hideLoading()
            databaseViewBinder.hideError()
            // Whether the database is actual is passed to the binder. The click action starts an
            // update through the view model.
            databaseViewBinder.showDbInfo(viewState.isDatabaseActual) {
                databaseViewModel.onUpdateDatabaseClicked()
            }
        }
    }

    /**
     * Only Synchronize effects have an effect here; any other database effect is ignored.
     */
    private fun onNewSettingsDatabaseViewEffect(settingsDatabaseViewEffect: SettingsDatabaseViewEffect) {
        if (settingsDatabaseViewEffect is SettingsDatabaseViewEffect.Synchronize) {
            startBgService(settingsDatabaseViewEffect.tasks)
        }
    }

    /**
     * Synchronize carries tasks. NoInternetError and MapCreator are matched by equality. Any other
     * effect does nothing.
     */
    private fun onNewOfflineDataViewEffect(offlineDataViewEffect: OfflineDataViewEffect) {
        if (offlineDataViewEffect is OfflineDataViewEffect.Synchronize) {
            startBgService(offlineDataViewEffect.tasks)
        } else if (offlineDataViewEffect == OfflineDataViewEffect.NoInternetError) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show()
        } else if (offlineDataViewEffect == OfflineDataViewEffect.MapCreator) {
            // requireContext throws if the fragment is detached when the MapCreator effect
            // arrives.
            requireContext().startWithDefaultAnimation(
                    Intent(
                            context,
                            MapAreaActivity::class.java
                    )
            )
        }
    }

    /**
     * Joins the localized label and the version with a colon. For example, a label "Version" and
     * version "2.0" display "Version: 2.0".
     */
    private fun prepareApplicationVersion(version: String) {
        (requireView().findViewById(R.id.application_version) as TextView).text =
                getString(R.string.application_version) + ": " + version
    }

    /**
     * Each task and its number are written into one bundle through putServiceTask. A single
     * service start then carries all the tasks. An empty list still starts the service, with an
     * empty bundle. context!! throws if the fragment is detached when an effect arrives.
     */
    private fun startBgService(tasks: List<Pair<ServiceTask, Int>>) {
        val bundle = Bundle()
        tasks.forEach { bundle.putServiceTask(it.first, it.second) }
        context!!.startService(
                IntentFactory.createWithBundle(
                        context,
                        BaseTreespotApplication.settings.backgroundTaskServiceClass,
                        bundle
                )
        )
    }
}
