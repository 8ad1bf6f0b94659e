/*
 * Builds a localized warning about unaccepted episodes and symptoms, worded for either logging out
 * or exporting. Count phrases are formatted per kind and for the total, then a single-kind plural
 * template or a mixed template combines them.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import app.resources.R
import kotlin.jvm.JvmStatic

object UnacceptedRecordsHelper {

    enum class ContentSource {
        LOG_OUT,
        EXPORT_RECORDS,
    }

    @JvmStatic
    fun unacceptedMessage(context: Context, numEpisodes: Int, numSymptoms: Int, source: ContentSource): String? {
        val episodeCountText = context.resources.getQuantityString(R.plurals.unacceptedEpisodes, numEpisodes, numEpisodes)
        val symptomCountText = context.resources.getQuantityString(R.plurals.unacceptedSymptoms, numSymptoms, numSymptoms)
        val totalCountText = context.resources.getQuantityString(R.plurals.unacceptedRecords, numSymptoms + numEpisodes)
        val contentRes: Int
        val messageRes: Int
        when (source) {
            ContentSource.LOG_OUT -> {
                contentRes = R.plurals.unacceptedLogOutMessage
                messageRes = R.string.unacceptedLogOutMixedMessage
            }

            ContentSource.EXPORT_RECORDS -> {
                contentRes = R.plurals.unacceptedExportMessage
                messageRes = R.string.unacceptedExportMixedMessage
            }
        }
        if (numEpisodes + numSymptoms > 0) {
            // The sum equals numSymptoms only when numEpisodes is 0, so this is the symptoms-only
            // case; e.g. 0 episodes and 3 symptoms uses the content plural for 3.
            if (numEpisodes + numSymptoms == numSymptoms) {
                return String.format(context.resources.getQuantityString(contentRes, numSymptoms), symptomCountText, totalCountText)
            } else if (numEpisodes + numSymptoms == numEpisodes) {
                return String.format(context.resources.getQuantityString(contentRes, numEpisodes), episodeCountText, totalCountText)
            } else {
                return String.format(context.getString(messageRes), episodeCountText, symptomCountText, totalCountText)
            }
        }
        // Reached only when both counts sum to zero or less.
        return null
    }
}
