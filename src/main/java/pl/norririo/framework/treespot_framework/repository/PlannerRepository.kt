package pl.norririo.framework.treespot_framework.repository

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import io.reactivex.Single

import java.util.Date

import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.withJoin
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin

/**
 * The items the user saved in the planner: the main database's planner table (PlannerInterferer
 * makes it), one row per item with the time it was added.
 */
class PlannerRepository {

    private val database
        get() = TreespotDatabaseManager.currentDatabase

    /**
     * Queried when subscribed.
     */
    fun isInPlanner(item: AbstractSimpleItem): Single<Boolean> = Single.fromCallable { isInPlanner(item.id) }

    fun isInPlanner(itemId: Int): Boolean = database.useDatabase { helper ->
        helper.readableDatabase.rawQuery("SELECT item_id FROM planner WHERE item_id = ?", arrayOf(itemId.toString()))
            .use { it.count > 0 }
    }

    /**
     * An item already in the planner keeps the time it was first added.
     */
    fun add(itemId: Int) {
        val values = ContentValues().apply {
            put("item_id", itemId)
            put("date_add", Date().toDefaultString())
        }
        database.useDatabase { it.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) }
    }

    fun remove(itemId: Int) {
        database.useDatabase { it.writableDatabase.delete(TABLE, "item_id = ?", arrayOf(itemId.toString())) }
    }

    /**
     * The query of the items in the planner, in the order they were added, with no columns yet.
     */
    fun getSqlBuilder(): ItemSqlBuilder {
        val builder = ItemSqlBuilder().withJoin(InnerJoin(TABLE, "item.id", "planner.item_id"))
        builder.sortCreator.addToSorter(SortOption.ASC("planner.date_add"))
        return builder
    }

    private companion object {
        const val TABLE = "planner"
    }
}
