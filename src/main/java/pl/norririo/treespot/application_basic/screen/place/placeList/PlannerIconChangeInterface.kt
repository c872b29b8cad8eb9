/*
 * Callback for reporting that a planner icon was toggled for an id.
 */
package pl.norririo.treespot.application_basic.screen.place.placeList

interface PlannerIconChangeInterface {
  fun onPlannerIconChange(clicked: Boolean, id: Int)
}
