/*
 * Selects which stored autocomplete list a preference key refers to.
 */
package com.garbenor.migraineapp.util.autocomplete

enum class AutocompleteFieldType {
    STATE,
    DOCTOR
}
