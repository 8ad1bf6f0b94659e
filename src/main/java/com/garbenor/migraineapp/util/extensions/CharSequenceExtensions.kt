package com.garbenor.migraineapp.util.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

// Weather attribution text: every occurrence of the logo glyph is drawn in the logo colour.
@Suppress("UNUSED_PARAMETER")
fun CharSequence.formatAsAppleWeather(context: Context, logo: String, logoColor: Int): CharSequence {
    val result = SpannableStringBuilder(this)
    var index = result.indexOf(logo)
    while (logo.isNotEmpty() && index >= 0) {
        result.setSpan(ForegroundColorSpan(logoColor), index, index + logo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        index = result.indexOf(logo, index + logo.length)
    }
    return result
}
