/*
 * Koin module holding one ServiceTaskProvider singleton, built from the graph's
 * SynchronizationPreferences; invoke lets callers obtain it as ServiceModule().
 */
package pl.norririo.treespot.stary_sacz.service

import org.koin.dsl.module
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider

object ServiceModule {

    private val serviceModule = module {
        single<ServiceTaskProvider> {
            TreespotServiceTaskProvider(get<SynchronizationPreferences>())
        }
    }

    operator fun invoke() = serviceModule
}
