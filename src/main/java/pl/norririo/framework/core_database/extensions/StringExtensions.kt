package pl.norririo.framework.core_database.extensions

/**
 * The column name without its table, e.g. "quest_play.quest_id" gives "quest_id": the name a
 * cursor gives the column.
 */
fun String.removeTableName(): String = substringAfterLast('.')

/**
 * The alias of a selected expression, e.g. "(SELECT ...) as total" gives "total"; a name without
 * one stays as it is.
 */
fun String.removeIfAlias(): String = split(Regex("\\s+as\\s+", RegexOption.IGNORE_CASE)).last().trim()
