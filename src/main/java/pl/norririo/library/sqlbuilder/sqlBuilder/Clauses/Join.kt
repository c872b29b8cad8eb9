package pl.norririo.library.sqlbuilder.sqlBuilder.Clauses

/**
 * "<type> JOIN table ON column = joinedColumn", with the where condition added to the ON part.
 * Joins are data classes, so the same join added twice is made once.
 */
sealed class Join(private val type: String) {
    abstract val table: String
    abstract val column: String
    abstract val joinedColumn: String
    abstract val where: Where?

    val sql: String get() = "$type JOIN $table ON $column = $joinedColumn" + (where?.let { " AND ${it.clause}" } ?: "")
    val args: List<String> get() = where?.args ?: emptyList()
}
