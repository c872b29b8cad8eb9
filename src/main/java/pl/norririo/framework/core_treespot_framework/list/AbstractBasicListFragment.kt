package pl.norririo.framework.core_treespot_framework.list

import androidx.recyclerview.widget.ItemTouchHelper

import pl.norririo.library.baseEntity.IdentifiableEntity
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * An entity list whose entities come from a database query: loadEntities runs defaultSqlBuilder.
 */
abstract class AbstractBasicListFragment<T : IdentifiableEntity, B : SqlBuilder> : EntityListFragment<T>() {

    abstract val defaultSqlBuilder: B

    abstract override val swipeHandler: ItemTouchHelper.SimpleCallback

    abstract fun loadEntities(sqlBuilder: B)

    override fun loadEntities() = loadEntities(defaultSqlBuilder)
}
