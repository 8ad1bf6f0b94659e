/*
 * Resolves a theme attribute on any Context to the raw data of its value, and exposes a stored
 * theme that starts as Theme.DEFAULT.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    private var currentTheme = Theme.DEFAULT

    fun Context.getColorFromAttr(attrRefId: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
        theme.resolveAttribute(attrRefId, typedValue, resolveRefs)
        return typedValue.data
    }

    fun getTheme(): Theme {
        return currentTheme;
    }
}
