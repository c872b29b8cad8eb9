package pl.norririo.framework.core_treespot_framework.repository

import android.util.Log

import io.reactivex.Single
import io.reactivex.functions.Consumer

import pl.norririo.framework.core_database.converterSystem.Converter
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * Runs queries on databaseManager's database and turns their rows into entities with converter.
 * The Singles query when subscribed.
 */
open class Repository<T>(
    private val converter: Converter<T>,
    private val databaseManager: AbstractDatabaseManager
) {

    /**
     * Logs a query, e.g. in doOnNext before it runs.
     */
    val logRawSql = Consumer<RawSql> { Log.d(TAG, "${it.sql} ${it.args}") }

    fun getAndConvertItems(rawSql: RawSql): Single<List<T>> = Single.fromCallable { simpleGetAndConvertItems(rawSql) }

    /**
     * Fails with NoSuchElementException when the query returns no row.
     */
    fun getAndConvertItem(rawSql: RawSql): Single<T> = Single.fromCallable {
        query(rawSql) { converter.convertSingle(it) }
    }

    /**
     * The query's entities, blocking.
     */
    fun simpleGetAndConvertItems(rawSql: RawSql): List<T> = query(rawSql) { converter.convertList(it) }

    private fun <R> query(rawSql: RawSql, convert: (android.database.Cursor) -> R): R =
        databaseManager.currentDatabase.useDatabase { helper ->
            convert(helper.readableDatabase.rawQuery(rawSql.sql, rawSql.args.toTypedArray()))
        }

    private companion object {
        const val TAG = "Repository"
    }
}
