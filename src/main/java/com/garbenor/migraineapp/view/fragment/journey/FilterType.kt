/*
 * Offers exactly two choices, symptoms or reliefs, and carries no data or behavior of its own.
 */
package com.garbenor.migraineapp.view.fragment.journey

enum class FilterType {
    SYMPTOMS,
    RELIEFS
}
