package pl.norririo.framework.core_treespot_framework.navigationDrawer

/**
 * Names an action that a screen asks the project navigator to run; tags with the same name are
 * the same action.
 */
data class ActionTag(val tag: String)
