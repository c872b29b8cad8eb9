package pl.norririo.library.sqlbuilder.sorter

sealed class SortOption(val sql: String) {
    class ASC(column: String) : SortOption("$column ASC")
    class DESC(column: String) : SortOption("$column DESC")
}
