/*
 * Selects cards with the given id that also carry json_data or json_data_url, preserving list
 * order.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard

class CardIdFilter(id: String) {
    private val cardId = id

    fun filterById(list: List<CaptionedImageCard>): List<CaptionedImageCard> {
        val filteredCards = ArrayList<CaptionedImageCard>()
        list.forEach its@{ card ->
            if (!(card.id == cardId || card.id.substringBeforeLast('=') == cardId)) {
                return@its
            }

            if (card.hasJsonDataField() || card.hasJsonDataUrlField()) {
                filteredCards.add(card)
            }
        }
        return filteredCards
    }
}
