/*
 * Room type converters storing ImpactReport and ListingReport as Gson JSON text and ZonedDateTime
 * as ISO_ZONED_DATE_TIME text, each read back by its parse method. A null report is written as the
 * text "null", which parsing turns back into null; a SQL NULL also yields null.
 */
package com.garbenor.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import report.ImpactReport
import report.ListingReport
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class Converters
{
    private val gson = Gson()

    @TypeConverter
    fun serializeEvent(event: ImpactReport?): String? = gson.toJson(event)

    @TypeConverter
    fun serializeEventSet(events: ListingReport?): String? = gson.toJson(events)

    @TypeConverter
    fun formatDateTime(time: ZonedDateTime?): String? = time?.format(
        DateTimeFormatter.ISO_ZONED_DATE_TIME)

    @TypeConverter
    fun parseEvent(json: String?): ImpactReport?
    {
        return if (json != null)
        {
            // The TypeToken subclass gives Gson the full target type; malformed JSON makes Gson
            // throw.
            val type = InvokeActionParamsType().type
            gson.fromJson(json, type) as ImpactReport?
        }
        else
        {
            null
        }
    }

    @TypeConverter
    fun parseEventSet(json: String?): ListingReport?
    {
        return if (json != null)
        {
            val type = MigraineListingReportParamsType().type
            gson.fromJson(json, type) as ListingReport?
        }
        else
        {
            null
        }
    }

    @TypeConverter
    fun parseDateTime(json: String?): ZonedDateTime?
    {
        return if (json != null)
        {
            // ZonedDateTime.parse defaults to ISO_ZONED_DATE_TIME, the format formatDateTime
            // writes, so values round-trip; other text throws DateTimeParseException.
            ZonedDateTime.parse(json)
        }
        else
        {
            null
        }
    }

    private class InvokeActionParamsType : TypeToken<ImpactReport?>()
    private class MigraineListingReportParamsType : TypeToken<ListingReport?>()
}
