/*
 * Maps a source type to its icon or its formatted "source" label. A null receiver and any type
 * other than Health Connect or Oura both give null.
 */
package com.garbenor.migraineapp.util.extensions

import android.content.Context
import resources.R
import services.event.SourceType

fun SourceType?.asIcon(context: Context) = when (this) {
    SourceType.HEALTH_CONNECT -> context.getDrawable(R.drawable.ic_health_connect)
    SourceType.OURA -> context.getDrawable(R.drawable.ic_oura)
    else -> null
}

fun SourceType?.asString(context: Context) = when (this) {
    SourceType.HEALTH_CONNECT -> context.getString(
        R.string.source_label_format,
        context.getString(R.string.health_connect)
    )

    SourceType.OURA -> context.getString(
        R.string.source_label_format,
        context.getString(R.string.oura)
    )

    else -> null
}
