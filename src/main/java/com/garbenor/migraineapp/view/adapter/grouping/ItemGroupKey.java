/*
 * Group key nested under a section: sortKey is the section's sortKey times 100 plus position, and
 * equality uses both position and section.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

public class ItemGroupKey extends GroupKey {
  public final SectionKey section;

  public ItemGroupKey(int position, int minor, int major) {
    this.position = position;
    this.section = new SectionKey(minor, major);
  }

  @Override
  public int sortKey() {
    // Major 2, minor 3 and position 5 give 203 * 100 + 5 = 20305.
    return section.sortKey() * 100 + position;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ItemGroupKey that = (ItemGroupKey) o;

    if (position != that.position) return false;
    return section.equals(that.section);
  }

  @Override
  public int hashCode() {
    int result = position;
    result = 31 * result + section.hashCode();
    return result;
  }

  public final int position;
}
