/*
 * Holds one combination of relief actions with an effectiveness ratio and a duration. The actions
 * live in a TreeSet, so they iterate in their natural order. Records order by effectiveness from
 * highest to lowest, then by the sorted actions element by element, then by set size.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.PatientEventInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class ReliefActionsReportRecord implements Serializable, Comparable<ReliefActionsReportRecord> {

  private static final long serialVersionUID = 1768339566950516340L;

  /**
   * A TreeSet keeps the elements sorted, and compareTo depends on that order for its pairwise
   * walk; the elements must be mutually comparable.
   */
  private Set<PatientEventInfo<?>> reliefActions = new TreeSet<PatientEventInfo<?>>();

  private double effectiveness;

  private long duration;

  public ReliefActionsReportRecord() {
  }

  public ReliefActionsReportRecord(Collection<PatientEventInfo<?>> reliefActions, double effectiveness, long duration) {
    // Copies the given elements into this record's own set, so entries that compare equal collapse
    // into one.
    this.reliefActions.addAll(reliefActions);
    this.effectiveness = effectiveness;
    this.duration = duration;
  }

  public Set<PatientEventInfo<?>> getReliefActions() {
    return reliefActions;
  }

  public void setReliefActions(Collection<PatientEventInfo<?>> reliefActions) {
    this.reliefActions.clear();
    this.reliefActions.addAll(reliefActions);
  }

  public double getEffectiveness() {
    return effectiveness;
  }

  public void setEffectiveness(double effectiveness) {
    this.effectiveness = effectiveness;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  @Override
  public int compareTo(ReliefActionsReportRecord o) {
    // Exact double equality is the only path to the tie-break.
    if (this.effectiveness == o.effectiveness) {
      int size = Math.min(reliefActions.size(), o.reliefActions.size());
      Iterator<PatientEventInfo<?>> i1 = reliefActions.iterator();
      Iterator<PatientEventInfo<?>> i2 = o.getReliefActions().iterator();
      int temp;
      // Walks both sorted sets in step for as many elements as the shorter has, returning the
      // first non-zero element comparison.
      for (int i = 0; i < size; i++) {
        temp = i1.next().compareTo(i2.next());
        if (temp != 0)
          return temp;
      }
      // If one set is a prefix of the other, the shorter one sorts first.
      return reliefActions.size() - o.reliefActions.size();
    }

    // The arguments are swapped, so higher effectiveness sorts earlier.
    return Double.compare(o.effectiveness, this.effectiveness);
  }

}
