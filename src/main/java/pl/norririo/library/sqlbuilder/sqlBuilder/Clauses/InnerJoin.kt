package pl.norririo.library.sqlbuilder.sqlBuilder.Clauses

/**
 * Keeps only rows that have a match in table.
 */
data class InnerJoin(
    override val table: String,
    override val column: String,
    override val joinedColumn: String,
    override val where: Where? = null
) : Join("INNER")
