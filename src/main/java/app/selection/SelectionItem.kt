/*
 * Models the two kinds of rows the selection list shows: regular selectable items, and one row
 * that toggles all of them.
 */
package app.selection

sealed class SelectionItem {
    data class RegularItem(
        val id: String,
        val displayName: String,
        val isPremium: Boolean,
        val color: Int,
        val isSelected: Boolean
    ) : SelectionItem()

    /**
     * "Select/Unselect All" item.
     */
    data class SelectAllItem(
        val displayName: String
    ) : SelectionItem()
}
