/*
 * Selects, in list order, cards whose card_type extra equals the filter's type and that carry
 * json_data or json_data_url.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard

class CardTypeFilter(cardType: String) {
    private val cardType = cardType

    fun filterByCardType(list: List<CaptionedImageCard>): List<CaptionedImageCard> {
        val filteredCards = ArrayList<CaptionedImageCard>()
        list.forEach { card ->
            val currentCardType = card.getCardTypeField()

            // An empty filter type matches nothing, and cards without card_type are skipped,
            // because an absent extra reads as an empty string.
            if (cardType.isNotEmpty() &&
                    currentCardType.isNotEmpty() &&
                    cardType == currentCardType &&
                    (card.hasJsonDataField() || card.hasJsonDataUrlField())) {
                filteredCards.add(card)
            }
        }
        return filteredCards
    }
}
