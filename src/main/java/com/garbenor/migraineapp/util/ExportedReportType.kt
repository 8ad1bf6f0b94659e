/*
 * Enumerates the three report kinds an exported report can be.
 */
package com.garbenor.migraineapp.util

enum class ExportedReportType {
  MIGRAINE_LISTING_REPORT,
  ADVANCED_REPORT,
  MIGRAINE_IMPACT_REPORT
}
