package pl.norririo.framework.core_treespot_framework.router.base

/**
 * The router the application keeps for the map's routes (see BaseTreespotApplication
 * currentControlledRouter).
 */
interface ControlledRouter
