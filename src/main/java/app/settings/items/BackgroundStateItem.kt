package app.settings.items

/**
 * A row inside a settings group: SettingsBuilder.flattenItems numbers it and marks whether it is
 * the group's first or last row, which chooses its background.
 */
abstract class BackgroundStateItem : IndexedItem {
    private var currentIndex: Int = -1
    private var first: Boolean = false
    private var last: Boolean = false

    override val index: Int
        get() = currentIndex

    val isFirst: Boolean
        get() = first

    val isLast: Boolean
        get() = last

    fun setIndex(index: Int) {
        currentIndex = index
    }

    fun setFirst(isFirst: Boolean) {
        first = isFirst
    }

    fun setLast(isLast: Boolean) {
        last = isLast
    }
}
