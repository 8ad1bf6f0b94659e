package com.garbenor.migraineapp.view.model.lorrador

/**
 * A loading report has a null value and isLoading true.
 */
class LorraDor<T>(
        val reportType: LorraDorType,
        val value: T? = null,
        val isLoading: Boolean = false
) {
    companion object {
        /**
         * Requires a non-null value, so a created report always carries one.
         */
        fun <T : Any> create(value: T, reportType: LorraDorType) = LorraDor(reportType, value)

        fun <T> loading(reportType: LorraDorType) = LorraDor<T>(reportType, isLoading = true)
    }

    // Two reports are equal when their values are equal, regardless of report type or loading state.
    override fun equals(other: Any?): Boolean {
        return other != null && other is LorraDor<*> && value == other.value
    }

    // If we're going to override `equals`, we also need to do the same with `hashCode`
    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
