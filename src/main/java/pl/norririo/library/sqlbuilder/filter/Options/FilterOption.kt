package pl.norririo.library.sqlbuilder.filter.Options

/**
 * One condition on a column, written with "?" for its value. addAnd joins more conditions to it;
 * the whole is one condition in brackets.
 */
sealed class FilterOption(private val condition: String, private val values: List<Any>) {

    private val andOptions = mutableListOf<FilterOption>()

    fun addAnd(option: FilterOption): FilterOption = apply { andOptions.add(option) }

    val sql: String
        get() = if (andOptions.isEmpty()) condition
        else (listOf(condition) + andOptions.map { it.sql }).joinToString(" AND ", "(", ")")

    val args: List<String> get() = values.map { it.toString() } + andOptions.flatMap { it.args }

    class EQ(column: String, value: Any) : FilterOption("$column = ?", listOf(value))
    class NEQ(column: String, value: Any) : FilterOption("$column != ?", listOf(value))
    class GT(column: String, value: Any) : FilterOption("$column > ?", listOf(value))
    class LT(column: String, value: Any) : FilterOption("$column < ?", listOf(value))
    class ISNULL(column: String) : FilterOption("$column IS NULL", emptyList())
}
