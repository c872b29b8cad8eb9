package pl.norririo.library.sqlbuilder.sqlBuilder.Clauses

/**
 * An extra condition, written with "?" for its value.
 */
sealed class Where {
    abstract val clause: String
    abstract val args: List<String>

    data class SimpleWhere(override val clause: String, val value: Any) : Where() {
        override val args: List<String> get() = listOf(value.toString())
    }
}
