package pl.norririo.framework.core.configuration

import android.app.Application

/**
 * What a module needs to set itself up; modules extend it with their own configuration.
 */
open class Initializator(val app: Application)
