/*
 * Holds a panorama's position and size, and derives its kind from a private type string.
 */
package pl.norririo.framework.treespot_quest_framework.entities.task

data class PanoramaData(
  val x: Double,
  val y: Double,
  val width: Double,
  val height: Double,
  private val type: String
) {
  fun getPanoramaType(): PanoramaType {
    // The check is a case-sensitive substring match, so "hemispheric" gives SPHERIC while
    // "Spheric", an empty string or any other value gives FLAT.
    return if (type.contains("spheric")) PanoramaType.SPHERIC else PanoramaType.FLAT
  }
}
