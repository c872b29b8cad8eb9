package pl.norririo.framework.treespot_framework.entities.param

/**
 * A param of an item whose value is one of a set, with its name in the current language, e.g. the
 * country "PL", named "Polska".
 */
data class EnumParam(val paramId: Int, val name: String, val value: String)
