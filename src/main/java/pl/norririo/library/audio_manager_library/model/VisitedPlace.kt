/*
 * A place of a trip that was played, by trip id and item id.
 */
package pl.norririo.library.audio_manager_library.model

data class VisitedPlace(val tripId: Int, val itemId: Int)
