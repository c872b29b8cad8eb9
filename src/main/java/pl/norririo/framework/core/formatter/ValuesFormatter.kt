package pl.norririo.framework.core.formatter

/**
 * The app's formatter of displayed values, set in the application settings.
 */
interface ValuesFormatter
