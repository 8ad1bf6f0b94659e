/*
 * Builds an ordered list of settings rows through a small DSL. build runs a scope that adds groups
 * and plain text entries, with each group collecting its rows through GroupScope, and buildItems
 * then flattens everything into one list with each group followed by its rows. Boolean rows read
 * their starting value from a SettingsRepository and write changes back to it.
 */
package com.garbenor.migraineapp.util.settings

import com.garbenor.service.migraine.impl.settings.SettingsRepository

typealias SettingsBooleanSelectionListener = (position: Int, selectionIndex: Boolean) -> Unit

class SettingsList private constructor() {
    private val items = mutableListOf<SettingsItem>()

    class GroupScope(private val title: String) {
        private val items = SettingsGroup(title)

        fun addItem(
            title: String,
            subtitle: String?,
            value: SettingValue,
            isVisible: Boolean = true,
            isEnabled: Boolean = true
        ) {
            items.items += DisplayTextListener(title, subtitle, value, isVisible = isVisible, isEnabled = isEnabled)
        }

        fun SettingsRepository.booleanSettingItem(
            key: String,
            title: String,
            subtitle: String?,
            isVisible: Boolean = true,
            isEnabled: Boolean = true,
            defaultValue: Boolean = false,
            onChanged: SettingsBooleanSelectionListener? = null
        ) {
            // The checked state is read from the repository once, when the row is added. Each
            // later toggle first stores the new state under the same key and then calls onChanged.
            addItem(
                title, subtitle, SettingValue.BooleanValue(
                    getBoolean(key, defaultValue),
                    { position, isChecked ->
                        edit {
                            putBoolean(key, isChecked)
                        }
                        onChanged?.invoke(position, isChecked)
                        return@BooleanValue
                    }
                ),
                isVisible = isVisible,
                isEnabled = isEnabled
            )
        }

        fun getItems(): SettingsGroup {
            return items
        }
    }

    /**
     * The scope runs against a fresh GroupScope, and the resulting group is appended after any
     * earlier groups or text, so the list keeps call order.
     */
    fun addGroup(title: String, scope: GroupScope.() -> Unit) {
        val groupScope = GroupScope(title)
        groupScope.scope()
        items += groupScope.getItems()
    }

    fun addText(
        text: String
    ) {
        items += TextSettingItem(
            text = text
        )
    }

    companion object {
        fun build(scope: SettingsList.() -> Unit): SettingsList {
            val settings = SettingsList()
            settings.scope()
            return settings
        }
    }

    // Only groups and their items are numbered; text items keep no index
    fun buildItems(): List<SettingsItem> {
        // One counter runs across all groups. With groups of two rows and one row, the first group
        // gets 0 and its rows 1 and 2, then the second group gets 3 and its row 4, while a text
        // entry between them takes no index.
        var index = 0
        return items.map { current ->
            if (current is SettingsGroup) {
                current.setIndex(index++)

                val items = current.items
                items.forEachIndexed { itemIndex, item ->
                    item.setIndex(index++)
                    // first and last mark the edges inside the group, so a group with a single row
                    // has both set to true.
                    item.first = itemIndex == 0
                    item.last = itemIndex == current.items.size - 1
                }
                listOf<SettingsItem>(current) + items
            } else {
                listOf(current)
            }
        }.flatten()
    }
}
