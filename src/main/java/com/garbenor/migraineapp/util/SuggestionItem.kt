/*
 * Holds a place identifier and its full text for a suggestion.
 */
package com.garbenor.migraineapp.util

class SuggestionItem {
    var placeId = ""
    var fullText = ""
}
