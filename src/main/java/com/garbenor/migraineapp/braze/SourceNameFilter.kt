/*
 * Selects, in list order, cards whose source_name extra equals the filter's name and that carry
 * json_data or json_data_url.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard

class SourceNameFilter(sourceName: String) {
    private val sourceName = sourceName

    fun filterBySourceName(list: List<CaptionedImageCard>): List<CaptionedImageCard> {
        val filteredCards = ArrayList<CaptionedImageCard>()
        list.forEach { card ->
            val currentSourceName = card.getSourceNameField()

            // An empty filter name matches nothing, and cards without source_name are skipped,
            // because an absent extra reads as an empty string.
            if (sourceName.isNotEmpty() &&
                    currentSourceName.isNotEmpty() &&
                    sourceName == currentSourceName &&
                    (card.hasJsonDataField() || card.hasJsonDataUrlField())) {
                filteredCards.add(card)
            }
        }
        return filteredCards
    }
}
