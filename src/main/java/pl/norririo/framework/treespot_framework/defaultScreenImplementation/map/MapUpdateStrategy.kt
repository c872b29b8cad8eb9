package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

/**
 * What a map screen keeps in view as its content changes: POIS fits the camera to the points it
 * shows.
 */
enum class MapUpdateStrategy {
    POIS
}
