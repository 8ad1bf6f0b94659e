/*
 * Settings row whose text contains a clickablePart; tapping it is meant to run onClick.
 */
package app.settings.items

data class SettingsClickableTextItem(
    val text: String,
    val clickablePart: String,
    val onClick: () -> Unit,
) : BackgroundStateItem()
