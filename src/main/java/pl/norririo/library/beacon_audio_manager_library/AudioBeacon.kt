/*
 * Holds one beacon reading, an identifier and a distance, for matching against places.
 */
package pl.norririo.library.beacon_audio_manager_library

class AudioBeacon(val beaconId : String, val distance : Double)
