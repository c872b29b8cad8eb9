package pl.norririo.library.units_library.time

data class Millisecond(val value: Long)
