package pl.norririo.framework.treespot_framework.entities.param

/**
 * A param of an item whose value is free text, e.g. a beacon's id.
 */
data class StringParam(val paramId: Int, val value: String)
