package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.extensions.withJoin
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.InnerJoin
import pl.norririo.library.sqlbuilder.sqlBuilder.Clauses.Where

/**
 * The items linked to an item through item_connection, where a trip or an event (item_id) lists
 * its places (connected_item_id). Each subtype builds the query of one link, so the meaning of
 * the id depends on the subtype; the queries select what a list row shows.
 */
sealed class ConnectedItem {

    abstract fun getSqlBuilder(id: Int): ItemSqlBuilder

    /**
     * The id is a place's; the trips that lead through it.
     */
    class TripsOnItem : ConnectedItem() {
        override fun getSqlBuilder(id: Int): ItemSqlBuilder = ItemSqlBuilder().withSimple().withCity()
            .withJoin(InnerJoin(TABLE, "item.id", "$TABLE.item_id", Where.SimpleWhere("$TABLE.connected_item_id = ?", id)))
            .filterByType { FilterOption.EQ(it, CategoryType.TRIP.name) }
    }

    /**
     * The id is an event's; the places where it is held.
     */
    class PlaceOfEvent : ConnectedItem() {
        override fun getSqlBuilder(id: Int): ItemSqlBuilder = placesOf(id)
    }

    /**
     * The id is a trip's; the places it leads through.
     */
    class PlacesOnTrip : ConnectedItem() {
        override fun getSqlBuilder(id: Int): ItemSqlBuilder = placesOf(id)
    }

    protected fun placesOf(id: Int): ItemSqlBuilder = ItemSqlBuilder().withSimple().withCity()
        .withJoin(InnerJoin(TABLE, "item.id", "$TABLE.connected_item_id", Where.SimpleWhere("$TABLE.item_id = ?", id)))

    private companion object {
        const val TABLE = "item_connection"
    }
}
