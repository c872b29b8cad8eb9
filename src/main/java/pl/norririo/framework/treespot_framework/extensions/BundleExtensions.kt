package pl.norririo.framework.treespot_framework.extensions

import android.os.Bundle

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/**
 * What the framework's screens take from their Intent's extras (and their fragments from their
 * arguments). Each put returns the Bundle, so calls can be chained.
 */
private const val ITEM_ID = "item_id"
private const val CATEGORY_ID = "category_id"
private const val IDS = "ids"
private const val RAW_SQL = "raw_sql"
private const val SLUG = "slug"
private const val MAP_UPDATE_STRATEGY = "map_update_strategy"
private const val SIMPLE_ITEM = "item"

fun Bundle.putItemId(itemId: Int): Bundle = apply { putInt(ITEM_ID, itemId) }

/**
 * 0 when there is none.
 */
fun Bundle.getItemId(): Int = getInt(ITEM_ID)

fun Bundle.putCategoryId(categoryId: Int): Bundle = apply { putInt(CATEGORY_ID, categoryId) }

/**
 * 0 when there is none; -1 stands for every category.
 */
fun Bundle.getCategoryId(): Int = getInt(CATEGORY_ID)

/**
 * Under the key that ArgumentProcessorFragment hands to hasCategoryType.
 */
fun Bundle.putCategoryType(type: CategoryType): Bundle = apply { putSerializable(ArgumentProcessorFragment.CATEGORY_TYPE, type) }

fun Bundle.getCategoryType(): CategoryType? = getSerializable(ArgumentProcessorFragment.CATEGORY_TYPE) as? CategoryType

fun Bundle.putIds(ids: List<Int>): Bundle = apply { putIntegerArrayList(IDS, ArrayList(ids)) }

fun Bundle.getIds(): List<Int> = getIntegerArrayList(IDS) ?: emptyList()

fun Bundle.putRawSql(rawSql: RawSql): Bundle = apply { putParcelable(RAW_SQL, rawSql) }

fun Bundle.getRawSql(): RawSql? = getParcelable(RAW_SQL)

fun Bundle.putSlug(slug: String): Bundle = apply { putString(SLUG, slug) }

fun Bundle.getSlug(): String? = getString(SLUG)

fun Bundle.putMapUpdateStrategy(strategy: MapUpdateStrategy): Bundle = apply { putSerializable(MAP_UPDATE_STRATEGY, strategy) }

fun Bundle.getMapUpdateStrategy(): MapUpdateStrategy? = getSerializable(MAP_UPDATE_STRATEGY) as? MapUpdateStrategy

/**
 * The item of a card, put with putParcelable under "item"; fails when there is none.
 */
val Bundle.simpleItem: SimpleItem
    get() = getParcelable(SIMPLE_ITEM)!!
