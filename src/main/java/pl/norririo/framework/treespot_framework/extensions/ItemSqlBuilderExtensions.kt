package pl.norririo.framework.treespot_framework.extensions

import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Join
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Adds join to the query, e.g. the planner's or the item connections' table; its where condition
 * goes into the join's ON part with its value as an argument.
 */
fun ItemSqlBuilder.withJoin(join: Join): ItemSqlBuilder = apply { JoinCarrier(join).copyTo(this) }

/**
 * The SQL builders add joins only through their own methods; this one holds a join to copy.
 */
private class JoinCarrier(join: Join) : SqlBuilder() {

    init {
        joins.add(join)
    }

    override val tableName = "item"

    override fun idColumn() = "item.id"
}
