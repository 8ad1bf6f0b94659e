/*
 * Titled settings group with a mutable list of rows and an index that reads -1 until setIndex
 * assigns one; only title takes part in data-class equality.
 */
package app.settings.items

data class SettingsGroup(
    val title: String,
) : IndexedItem {
    val items: MutableList<BackgroundStateItem> = mutableListOf()

    private var currentIndex: Int = -1

    override val index: Int
        get() = currentIndex

    fun setIndex(index: Int) {
        currentIndex = index
    }
}
