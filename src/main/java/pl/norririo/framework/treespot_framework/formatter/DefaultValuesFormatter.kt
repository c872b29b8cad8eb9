package pl.norririo.framework.treespot_framework.formatter

import pl.norririo.framework.core.formatter.ValuesFormatter

/**
 * The framework's formatter of displayed values: distances and durations as the framework's
 * extensions (toDistanceStringFormat, toDurationStringFormat) write them.
 */
object DefaultValuesFormatter : ValuesFormatter
