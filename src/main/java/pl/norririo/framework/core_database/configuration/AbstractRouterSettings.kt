package pl.norririo.framework.core_database.configuration

/**
 * How the app draws routes: the router's kind, the selected trip's line, and the enum param whose
 * value gives a route segment's colour.
 */
abstract class AbstractRouterSettings {

    abstract val routerType: RouterType

    abstract val selectedTripColor: Int

    abstract val selectedTripWidth: Float

    abstract val segmentColorParamId: Int
}
