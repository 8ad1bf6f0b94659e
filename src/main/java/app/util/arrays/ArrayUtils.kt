/*
 * Provides Java-callable static helpers for sizing and searching primitive arrays. The int and
 * long sizing functions scale the element count to bytes, round it through idealByteArraySize and
 * scale back. The binary searches examine only the first size elements, which must be sorted in
 * ascending order.
 */
package app.util.arrays

object ArrayUtils {
  @JvmStatic
  fun idealByteArraySize(size: Int): Int {
    for (i in 4..31) {
      // Picks the smallest 2^i minus 12 that fits, e.g. size 20 gives 32-12=20 and size 21 gives
      // 64-12=52.
      if (size <= (1 shl i) - 12) {
        return (1 shl i) - 12
      }
    }

    return size
  }

  @JvmStatic
  fun idealLongArraySize(size: Int): Int {
    return this.idealByteArraySize(size * 8) / 8
  }

  @JvmStatic
  fun equal(a: Any?, b: Any?): Boolean {
    return if (a == null) b == null else a == b
  }

  @JvmField
  val EMPTY_OBJECT_ARRAY = arrayOf<Any>()

  @JvmField
  val EMPTY_LONG_ARRAY = longArrayOf()

  @JvmStatic
  fun idealIntArraySize(size: Int): Int {
    return this.idealByteArraySize(size * 4) / 4
  }

  @JvmField
  val EMPTY_INT_ARRAY = intArrayOf()

  @JvmStatic
  fun binarySearch(array: IntArray, size: Int, value: Int): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      // Using ushr keeps the midpoint correct even when lo + hi overflows Int.
      val mid = (lo + hi) ushr 1
      val midVal = array[mid]
      if (midVal < value) {
        lo = mid + 1
      } else if (midVal > value) {
        hi = mid - 1
      } else {
        return mid
      }
    }
    // When the value is not found, this returns the complement of its insertion point, e.g.
    // searching 5 in [1,3,7] ends with lo=2 and returns -3.
    return lo.inv()
  }

  @JvmStatic
  fun binarySearch(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      val mid = (lo + hi) ushr 1
      val midVal = array[mid]
      if (midVal < value) {
        lo = mid + 1
      } else if (midVal > value) {
        hi = mid - 1
      } else {
        return mid
      }
    }
    return lo.inv()
  }
}
