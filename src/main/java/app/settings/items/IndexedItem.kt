package app.settings.items

/**
 * A row of the settings list; index is its place in the list SettingsBuilder.flattenItems makes.
 */
interface IndexedItem {
    val index: Int
}
