/*
 * Lists three cache-control modes for fast image loading, with no behaviour attached.
 */
package com.garbenor.migraineapp.util.fastimage;

public enum FastImageCacheControl {
    IMMUTABLE,
    WEB,
    CACHE_ONLY
}
