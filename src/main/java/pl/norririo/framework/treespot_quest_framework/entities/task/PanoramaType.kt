package pl.norririo.framework.treespot_quest_framework.entities.task

/**
 * How a FindPlace photo is shown: as a flat image in the task page or as a spheric panorama.
 */
enum class PanoramaType {
    FLAT, SPHERIC
}
