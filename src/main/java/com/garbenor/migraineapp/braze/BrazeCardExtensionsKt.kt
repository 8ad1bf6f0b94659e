/*
 * Provides typed readers for a Braze card's extras map and a sort for captioned image cards. The
 * card_type and source_name readers return an empty string when the key is absent; the other
 * readers return null. The filters in this package use these readers.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.garbenor.migraineapp.util.extensions.isIsoDateTime
import com.garbenor.migraineapp.util.extensions.isNumber

fun Card.getCardTypeField(): String {
    return (this.extras["card_type"] ?: "") as String
}

fun Card.getJsonDataField(): Any? {
    return this.extras["json_data"]
}

fun Card.getJsonDataUrlField(): String? {
    return this.extras["json_data_url"] as String?
}

fun Card.getMaterialId(): String? {
    return if (this.extras.containsKey("material_id"))
        this.extras["material_id"] as String?
    else
        null
}

fun Card.getSortOrderField(): String? {
    return this.extras["sort_order"] as String?
}

fun Card.getSourceNameField(): String {
    return (this.extras["source_name"] ?: "") as String
}

fun Card.hasJsonDataField(): Boolean {
    return this.extras.containsKey("json_data")
}

fun Card.hasJsonDataUrlField(): Boolean {
    return this.extras.containsKey("json_data_url")
}

fun List<CaptionedImageCard>.sortedBySortOrderField() : List<CaptionedImageCard> {
    return this.sortedWith(Comparator { c1, c2 ->
        // Compare sort order
        val order1 = c1.getSortOrderField()
        val order2 = c2.getSortOrderField()

        // Missing and empty orders count as equal, and a missing or empty order always sorts after
        // a present one.
        if (order1.orEmpty() == order2.orEmpty()) return@Comparator 0
        if (order1 == null || order1.isEmpty()) return@Comparator 1
        if (order2 == null || order2.isEmpty()) return@Comparator -1

        var value: Int
        // Ranking tiers are ISO date-times first, then numbers, then other strings. Cross-tier
        // returns are not negated, so the tiers keep this order. Within a tier the result is
        // negated for descending order. For example, "10" vs "9" compares 10.0 to 9.0 for 1,
        // negated to -1, so "10" comes first.
        if (order1.isIsoDateTime() && order2.isIsoDateTime()) {
            value = order1.compareTo(order2)
        } else {
            if (order1.isIsoDateTime()) {
                return@Comparator -1
            } else if (order2.isIsoDateTime()) {
                return@Comparator 1
            } else if (order1.isNumber() && order2.isNumber()) {
                value = order1.toDouble().compareTo(order2.toDouble())
            } else if (order1.isNumber()) {
                return@Comparator -1
            } else if (order2.isNumber()) {
                return@Comparator 1
            } else {
                value = order1.compareTo(order2)
            }
        }
        // Reverse to sort in descending order.
        value * -1
    })
}
