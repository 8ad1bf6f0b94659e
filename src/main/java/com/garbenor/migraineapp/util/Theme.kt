/*
 * Maps each app theme to its style resource; only a default exists.
 */
package com.garbenor.migraineapp.util

import resources.R

enum class Theme(val styleId: Int) {
    DEFAULT(R.style.AppThemeMigraineResId);
}
