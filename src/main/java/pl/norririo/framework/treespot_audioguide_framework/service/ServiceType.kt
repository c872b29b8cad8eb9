package pl.norririo.framework.treespot_audioguide_framework.service

/**
 * How a newly reached place starts: after the user agrees in a dialog, or at once.
 */
enum class ServiceType {
    WITH_DIALOG,
    WITHOUT_DIALOG
}
