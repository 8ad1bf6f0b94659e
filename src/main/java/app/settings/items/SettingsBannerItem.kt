/*
 * Settings row with banner text, an icon resource and an optional click action.
 */
package app.settings.items

data class SettingsBannerItem(
    val text: String,
    val iconRes: Int,
    val onClick: (() -> Unit)?,
) : BackgroundStateItem()
