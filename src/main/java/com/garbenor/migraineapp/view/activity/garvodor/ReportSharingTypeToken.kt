package com.garbenor.migraineapp.view.activity.garvodor

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps SelectedReportConfig as the type argument at runtime, which Gson needs to deserialize
 * it.
 */
class ReportSharingTypeToken : TypeToken<SelectedReportConfig>()
