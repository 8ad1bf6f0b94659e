/*
 * Closed set of row value kinds: each carries a callback, and the string and boolean kinds also
 * carry a value.
 */
package app.settings.items

sealed interface SettingsValue {
  data class StringValue(
    val value: String,
    val onAction: () -> Unit
  ) : SettingsValue

  data class BooleanValue(
    val value: Boolean,
    val onChanged: (Boolean) -> Unit
  ) : SettingsValue

  data class ExternalScreenValue(val onAction: () -> Unit) :
    SettingsValue
}
