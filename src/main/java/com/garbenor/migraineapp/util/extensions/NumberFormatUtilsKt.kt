/*
 * These helpers format numbers with at most two decimals and drop trailing zeros, so 2.50 gives
 * "2.5" and 3.0 gives "3".
 */
package com.garbenor.migraineapp.util.extensions

import java.text.DecimalFormat

fun Double.toPrettyString(): String {
  val decimalFormat = DecimalFormat("#.##")
  decimalFormat.isDecimalSeparatorAlwaysShown = false
  return decimalFormat.format(this)
}

fun Float.toPrettyString(): String {
  val decimalFormat = DecimalFormat("#.##")
  decimalFormat.isDecimalSeparatorAlwaysShown = false
  return decimalFormat.format(this)
}
