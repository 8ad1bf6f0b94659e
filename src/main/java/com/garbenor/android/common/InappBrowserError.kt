/*
 * Serializable error record holding a reason, a numeric code, a name and an optional detail map,
 * plus fixed error identifiers whose inner ids run from 3000 to 3009.
 */
package com.garbenor.android.common

import java.io.Serializable

class InappBrowserError : Serializable {
    var reason: String? = null
    var errorCode = 0
    var errorName: String? = null
    var errorDetails: Map<String, Any>? = null

    enum class ERROR_ID(val innerErrorId: Int) {
        ERROR_NO_EXTRA_INTENT_INFO(3000),
        ERROR_ACTION_EMPTY(3001),
        ERROR_EXCEPTION(3002),
        ERROR_DATE_NULL(3003),
        ERROR_MIGRAINE_NOT_FOUND(3004),
        ERROR_CLIENT_ID_EMPTY(3005),
        ERROR_VALIDATION_FAILED(3006),
        ERROR_RESULT_NULL(3007),
        ERROR_INVALID_DATE_PERIOD(3008),
        ERROR_EXTRA_INFO_PARAMETER_MISSING(3009)
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps Java-serialized instances readable across compatible
         * class changes.
         */
        private const val serialVersionUID = 3092884421020591540L
    }
}
