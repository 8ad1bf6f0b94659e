/*
 * Orders group keys by the integer from sortKey, for use as TreeMap keys; equal sortKeys compare
 * as equal, so such keys count as one group.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

public abstract class GroupKey implements Comparable{
  public abstract int sortKey();

  public void setDescending(boolean descending) {
    this.descending = descending;
  }

  private boolean descending;

  public int compareWith(GroupKey key) {
    int sort1 = sortKey();
    int sort2 = key.sortKey();

    if (sort1 == sort2) return 0;
    // A larger sortKey sorts first by default, so 300 against 200 gives -1; setDescending(true)
    // flips the sign.
    int res = (sort1 > sort2) ? -1 : 1;
    if (descending) res = -res;
    return res;
  }

  @Override
  public int compareTo(Object o) {
    return compareWith((GroupKey)o);
  }
}
