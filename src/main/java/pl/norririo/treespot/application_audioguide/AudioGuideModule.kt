/*
 * Declares a Koin module that keeps one shared AudioguideManager and creates three view models,
 * each from a trip id given as a parameter at lookup time plus one dependency resolved from the
 * container.
 */
package pl.norririo.treespot.application_audioguide

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.treespot.application_audioguide.list.AudioGuideViewModel
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapViewModel

object AudioGuideModule {

    private val audioGuideModule = module {

        single { AudioguideManager(get(), get(), get()) }

        viewModel {
            (trip_id: Int) -> AudioGuideViewModel(trip_id, get())
        }

        viewModel {
            (trip_id: Int) -> AudioGuideMapViewModel(trip_id, get())
        }

        viewModel {
            (trip_id: Int) -> AudioGuideStreamingViewModel(trip_id, get())
        }

    }

    /**
     * Invoking the object returns the same module instance on every call, for registration with
     * Koin.
     */
    operator fun invoke() = audioGuideModule
}
