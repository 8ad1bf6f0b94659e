/*
 * Key built from major and minor numbers, ordered by major * 100 + minor, with equals and hashCode
 * over both fields.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

public class SectionKey extends GroupKey {
  public final int minor;
  public final int major;

  public SectionKey(int minor, int major) {
    this.minor = minor;
    this.major = major;
  }

  @Override
  public int sortKey() {
    // Major 1 and minor 7 give 107; minor values from 0 to 99 keep all keys of one major together.
    return major * 100 + minor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SectionKey that = (SectionKey) o;

    if (minor != that.minor) return false;
    return major == that.major;
  }

  @Override
  public int hashCode() {
    int result = minor;
    result = 31 * result + major;
    return result;
  }
}
