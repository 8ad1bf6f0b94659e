/*
 * Builds a settings screen description through a DSL: build runs a scope that adds sections and
 * plain text in call order. Each section is a SectionBuilder filling one SettingsGroup with rows.
 * flattenItems turns that tree into one flat list and assigns positions. Boolean rows read their
 * start value from a SettingsRepository and write changes back.
 */
package app.settings.items

import com.garbenor.migraineapp.util.settings.SettingsHealthAppIntegrationStatus
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import java.util.Date

class SettingsBuilder private constructor() {
  /**
   * Top-level entries in call order; groups keep their rows nested until flattenItems expands
   * them.
   */
  private val items = mutableListOf<IndexedItem>()

  fun section(title: String, scope: SectionBuilder.() -> Unit) {
    items += SectionBuilder(title).apply(scope).section
  }

  fun addText(text: String) {
    items += TextItem(text)
  }

  // Expands each group into itself followed by its items, numbering groups and their items
  // consecutively and marking the first and last item of every group.
  fun flattenItems(): List<IndexedItem> {
    // Only groups and their rows advance this; text items are neither counted nor indexed, so
    // group A (2 rows), text T, group B (1 row) gives A=0, rows 1 and 2, B=3 and its row 4.
    var runningIndex = 0

    return items.flatMap { item ->
      when (item) {
        is SettingsGroup -> {
          item.setIndex(runningIndex++)
          val listOfParent = listOf(item)

          item.items.forEachIndexed { index, section ->
            section.setIndex(runningIndex++)
            section.setFirst(index == 0)
            // A group with one row marks it both first and last, and an empty group contributes
            // only itself.
            section.setLast(index == item.items.size - 1)
          }
          listOfParent + item.items
        }

        else -> {
          listOf(item)
        }
      }
    }
  }

  companion object {
    fun build(scope: SettingsBuilder.() -> Unit): SettingsBuilder {
      // The constructor is private, so this is the only way to get a builder, and its scope has
      // always run first.
      return SettingsBuilder().apply(scope)
    }
  }

  class SectionBuilder(private val title: String) {
    val section = SettingsGroup(title)

    fun addBanner(text: String, iconRes: Int, onClick: (() -> Unit)? = null) {
      section.items += SettingsBannerItem(text, iconRes, onClick)
    }

    fun addClickableText(text: String, clickablePart: String, onClick: () -> Unit) {
      section.items += SettingsClickableTextItem(text, clickablePart, onClick)
    }

    fun addHealthAppItem(
      iconRes: Int,
      titleRes: Int,
      status: SettingsHealthAppIntegrationStatus,
      lastSyncedDate: Date?,
      shouldShowLastSyncedDate: Boolean = true,
      onManageSyncClick: (() -> Unit)? = null,
      onRefreshClick: (() -> Unit)? = null,
      onDisconnectClick: (() -> Unit)? = null,
      onActionClick: (() -> Unit)? = null,
      onIconClick: (() -> Unit)? = null
    ) {
      section.items += SettingsHealthAppItem(
        iconRes = iconRes,
        titleRes = titleRes,
        status = status,
        lastSyncedDate = lastSyncedDate,
        shouldShowLastSyncedDate = shouldShowLastSyncedDate,
        onManageSyncClick = onManageSyncClick,
        onRefreshClick = onRefreshClick,
        onDisconnectClick = onDisconnectClick,
        onActionClick = onActionClick,
        onIconClick = onIconClick
      )
    }

    fun addItem(
      title: String,
      hint: String?,
      value: SettingsValue,
      hasSeparator: Boolean = true,
      isEnabled: Boolean = true,
      tag: String? = null
    ) {
      section.items += SettingsItem(
        title = title,
        hint = hint,
        settingsValue = value,
        hasSeparator = hasSeparator,
        isEnabled = isEnabled,
        tag = tag
      )
    }

    /**
     * As a repository extension inside SectionBuilder, this needs a SettingsRepository receiver in
     * scope; key also becomes the row's tag.
     */
    fun SettingsRepository.booleanSettingItem(
      key: String,
      title: String,
      description: String?,
      hasSeparator: Boolean = true,
      isEnabled: Boolean = true,
      defaultValue: Boolean = false,
      onChanged: ((isEnabled: Boolean) -> Unit)? = null
    ) {
      addItem(
        title = title,
        hint = description,
        value = SettingsValue.BooleanValue(getBoolean(key, defaultValue)) {
          // The shown value is read once when the row is built; a change writes the new value
          // under key before onChanged runs, and a null onChanged is skipped.
          edit { putBoolean(key, it) }
          onChanged?.invoke(it)
        },
        hasSeparator = hasSeparator,
        isEnabled = isEnabled,
        tag = key
      )
    }
  }
}
