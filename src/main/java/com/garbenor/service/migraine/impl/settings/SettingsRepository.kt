package com.garbenor.service.migraine.impl.settings

/**
 * Key-value settings of the app, read and written like SharedPreferences. Doubles and enums have
 * their own accessors.
 */
interface SettingsRepository {

    /**
     * Runs editScope on a new editor, then commits it (commit = true) or applies it (the default).
     */
    fun edit(commit: Boolean = false, editScope: Editor.() -> Unit) {
        edit().apply {
            this.editScope()
            if (commit) commit() else apply()
        }
    }

    fun edit(): Editor

    fun contains(key: String): Boolean

    fun getAll(): Map<String, *>

    fun getBoolean(key: String, defValue: Boolean): Boolean

    fun getDouble(key: String, defValue: Double): Double

    /**
     * The stored name goes through convertingAction; an absent key gives it an empty string and a
     * null result gives defValue.
     */
    fun <T : Enum<*>> getEnum(key: String, defValue: T, convertingAction: (target: String) -> T?): T =
            convertingAction.invoke(getString(key, "") ?: "") ?: defValue

    fun getInt(key: String, defValue: Int): Int

    fun getLong(key: String, defValue: Long): Long

    fun getString(key: String, defValue: String?): String?

    fun isEmpty(): Boolean

    /**
     * Reads the stored values again; a repository that always reads through does nothing.
     */
    fun reload() {}

    interface Editor {
        fun apply()

        fun clear(): Editor

        fun commit(): Boolean

        fun putBoolean(key: String, value: Boolean): Editor

        fun putDouble(key: String, value: Double): Editor

        fun putEnum(key: String, enum: Enum<*>): Editor = putString(key, enum.name)

        fun putInt(key: String, value: Int): Editor

        fun putLong(key: String, value: Long): Editor

        fun putString(key: String, value: String?): Editor

        fun remove(key: String): Editor
    }
}
