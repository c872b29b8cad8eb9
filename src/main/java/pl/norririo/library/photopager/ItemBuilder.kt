package pl.norririo.library.photopager

class ItemBuilder {

    private var scrollable = false
    private var scrollInterval = 0

    /** When scrollable, the pager moves to the next page every interval milliseconds. */
    fun setScrollable(scrollable: Boolean, interval: Int): ItemBuilder {
        this.scrollable = scrollable
        this.scrollInterval = interval
        return this
    }

    fun build() = ItemPager().also {
        it.scrollable = scrollable
        it.scrollInterval = scrollInterval
    }
}
