package com.garbenor.migraineapp.braze

import com.braze.models.cards.CaptionedImageCard

/**
 * Pairs a Braze captioned image card with extra key-value data.
 */
class BrazeImageCardWrapper(
    val originalCard: CaptionedImageCard,
    val extraData: Map<*, *>
)
