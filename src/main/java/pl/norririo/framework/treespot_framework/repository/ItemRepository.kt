package pl.norririo.framework.treespot_framework.repository

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_treespot_framework.repository.Repository
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder

/**
 * The main database's items, as converter makes them.
 */
open class ItemRepository<T>(converter: Converter<T>) : Repository<T>(converter, TreespotDatabaseManager) {

    /**
     * The items of itemSqlBuilder's query as it is now, queried on the IO scheduler when subscribed.
     */
    fun loadItems(itemSqlBuilder: ItemSqlBuilder): Observable<List<T>> =
        getAndConvertItems(itemSqlBuilder.buildSql()).toObservable().subscribeOn(Schedulers.io())
}
