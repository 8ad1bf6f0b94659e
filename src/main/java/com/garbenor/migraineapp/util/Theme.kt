package com.garbenor.migraineapp.util

import resources.StyleResourceIds

/**
 * Each theme carries the style resource id to apply.
 */
enum class Theme(val styleId: Int) {
    DEFAULT(StyleResourceIds.AppThemeMigraineResId);
}
