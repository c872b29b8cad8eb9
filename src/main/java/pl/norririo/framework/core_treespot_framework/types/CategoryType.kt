package pl.norririo.framework.core_treespot_framework.types

/**
 * The kind of a category and of its items, stored by name in category.type.
 */
enum class CategoryType {
    PLACE,
    TRIP,
    ARTICLE
}
