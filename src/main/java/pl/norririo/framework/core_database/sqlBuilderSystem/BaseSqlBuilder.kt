package pl.norririo.framework.core_database.sqlBuilderSystem

import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * A query builder of the app's databases, whose translation tables are read in language.
 */
abstract class BaseSqlBuilder : SqlBuilder() {

    /**
     * The code of the language in effect, e.g. "en", as the translation tables' lang column holds
     * it.
     */
    protected val language: String
        get() = LanguageManager.currentLocale?.language ?: LanguageManager.DEFAULT_LANGUAGE
}
