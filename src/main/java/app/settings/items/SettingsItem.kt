/*
 * One settings row's text, value, display flags and optional tag.
 */
package app.settings.items

data class SettingsItem(
  val title: String,
  val hint: String?,
  val settingsValue: SettingsValue,
  val hasSeparator: Boolean,
  val isEnabled: Boolean,
  val tag: String?
) : BackgroundStateItem()
