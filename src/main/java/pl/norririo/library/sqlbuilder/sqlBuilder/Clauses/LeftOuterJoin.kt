package pl.norririo.library.sqlbuilder.sqlBuilder.Clauses

/**
 * Keeps every row; the columns of table are NULL where it has no match.
 */
data class LeftOuterJoin(
    override val table: String,
    override val column: String,
    override val joinedColumn: String,
    override val where: Where? = null
) : Join("LEFT OUTER")
