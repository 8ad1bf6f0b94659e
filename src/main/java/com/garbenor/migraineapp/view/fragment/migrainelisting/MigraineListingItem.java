/*
 * Marker type for rows of the migraine listing: an attention row wrapping one
 * PrioritizedMigraineAttentionItem, plus divider and placeholder rows that carry no data.
 */
package com.garbenor.migraineapp.view.fragment.migrainelisting;

import com.garbenor.migraineapp.view.model.PrioritizedMigraineAttentionItem;

public interface MigraineListingItem {
    final class AttentionListingItem implements MigraineListingItem {
        private final PrioritizedMigraineAttentionItem attentionItem;

        public AttentionListingItem(PrioritizedMigraineAttentionItem attentionItem) {
            this.attentionItem = attentionItem;
        }

        public final PrioritizedMigraineAttentionItem getAttentionItem() {
            return attentionItem;
        }
    }

    final class DividerItem implements MigraineListingItem {
        /**
         * The private constructor keeps this the only divider, so rows can be matched by identity.
         */
        public static final MigraineListingItem.DividerItem INSTANCE = new MigraineListingItem.DividerItem();

        private DividerItem() {
        }

    }

    final class PlaceholderItem implements MigraineListingItem {
        /**
         * Single shared placeholder, for the same reason.
         */
        public static final MigraineListingItem.PlaceholderItem INSTANCE = new MigraineListingItem.PlaceholderItem();

        private PlaceholderItem() {
        }
    }
}
