/*
 * Pairs a captioned image card with a mutable map of extra values.
 */
package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard

class BrazeImageCardWrapper(
    val card: CaptionedImageCard,
    val extraData: MutableMap<String, Any?>
)
