/*
 * Immutable screen state: loading, error and empty flags, plus an optional untyped card list.
 */
package com.garbenor.migraineapp.view.fragment.insights

data class InsightsUIModel(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isEmpty: Boolean = false,
    val cardList: List<Any>? = null
)
