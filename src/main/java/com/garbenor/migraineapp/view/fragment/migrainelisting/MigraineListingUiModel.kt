/*
 * Holds the migraine listing screen state: whether the loading overlay shows, and an optional
 * attention item.
 */
package com.garbenor.migraineapp.view.fragment.migrainelisting

import com.garbenor.migraineapp.view.model.PrioritizedMigraineAttentionItem

data class MigraineListingUiModel(
    val isLoadingOverlayShowed: Boolean = false,
    val attentionItem: PrioritizedMigraineAttentionItem? = null
)
