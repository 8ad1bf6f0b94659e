package com.garbenor.migraineapp.util

import java.util.Locale

object LanguageProvider {
    /** The language code of the default locale, such as "en"; the region is dropped. */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
