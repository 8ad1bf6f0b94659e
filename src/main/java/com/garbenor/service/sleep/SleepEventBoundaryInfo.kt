/*
 * Pairs a boundary date string with a count and holds data only.
 */
package com.garbenor.service.sleep

data class SleepEventBoundaryInfo(val boundaryDate: String, val count: Long)
