package pl.norririo.framework.core.configuration

/**
 * A module that sets itself up from its Initializator.
 */
interface ModulesInitializator<T : Initializator> {

    fun initialize(initializator: T): ModulesInitializator<T>
}
