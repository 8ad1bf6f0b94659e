/*
 * Ranks combinations of relief actions by how often they helped. generateRecordLists merges each
 * event's helpful actions and helpful medications into one set and its unhelpful ones into
 * another. It counts each distinct set in its own list and keeps a running average duration. build
 * divides each helpful set's count by that count plus the count for the identical unhelpful set,
 * sorts the records by the resulting ratio and keeps n of them. Sets match only when they are
 * exactly equal, so {A,B} and {A} are counted apart.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.util.CollectionUtils;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PatientEventInfo;
import com.garbenor.service.migraine.util.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ReliefActionsReportRecordBuilder<T extends Serializable & List<ReliefActionsReportRecord>> implements
    ReportBuilder<T> {

  /**
   * One shared instance is returned by getBuilder; build keeps no state between calls, since it
   * uses only local lists.
   */
  private static final ReliefActionsReportRecordBuilder<?> _instance = new ReliefActionsReportRecordBuilder<>();

  @SuppressWarnings("unchecked")
  public static ReliefActionsReportRecordBuilder<?> getBuilder() {
    return _instance;
  }

  private ReliefActionsReportRecordBuilder() {
  }

  @Override
  public T build(Collection<MigraineEvent> events) {
    // By default three records are kept.
    return build(events, 3);
  }

  public T build(Collection<MigraineEvent> events, int n) {
    List<Tuple<ReliefActionsReportRecord, Double>>[] lists = generateRecordLists(events);

    Tuple<ReliefActionsReportRecord, Double> al;
    for (Tuple<ReliefActionsReportRecord, Double> ts : lists[0]) {
      ReliefActionsReportRecord te = ts.getKey();
      // Looks up the identical action set among the unhelpful tuples; there may be none.
      al = find(lists[1], te.getReliefActions());
      int numHelpful = ts.getValue().intValue();
      int numInefective = al != null ? al.getValue().intValue() : 0;
      // For example, 3 helpful events and 1 unhelpful event give 3 / (3 + 1) = 0.75. numHelpful is
      // at least 1, so the divisor is never zero.
      double newRatio = (double) numHelpful / (numHelpful + numInefective);
      te.setEffectiveness(newRatio);
      // The tuple's value changes from a count to the ratio before the tuples are sorted.
      ts.setValue(te.getEffectiveness());
    }

    Collections.sort(lists[0]);
    // Reversing after sorting puts the tuples in descending Tuple order.
    Collections.reverse(lists[0]);

    T result = (T) Tuple.fromTuples(lists[0], n);
    // Reorders the kept records by ReliefActionsReportRecord.compareTo, with the most effective
    // first.
    Collections.sort(result);

    // Returns null when no event had any helpful entry.
    return lists[0].isEmpty() ? null : result;

  }

  private static List<Tuple<ReliefActionsReportRecord, Double>>[] generateRecordLists(Collection<MigraineEvent> events) {
    List<Tuple<ReliefActionsReportRecord, Double>>[] lists = new List[2];
    lists[0] = new ArrayList<>(events.size() / 2); // this array stores helpful
    // relief actions
    lists[1] = new ArrayList<>(events.size() / 2); // this array store
    // non-helpful relief actions

    long duration;
    for (MigraineEvent event : events) {
      // The duration is in milliseconds: end minus start.
      duration = event.getEndTime().getTime() - event.getStartTime().getTime();

      Set<PatientEventInfo<?>> helpful = event.getHelpfulReliefActions();
      Set<PatientEventInfo<?>> medications = event.getHelpfulMedications();
      // Null sets become empty so that the union can be taken.
      helpful = helpful == null ? Collections.<PatientEventInfo<?>> emptySet() : helpful;
      medications = medications == null ? Collections.<PatientEventInfo<?>> emptySet() : medications;

      Set<PatientEventInfo<?>> helpfulRA = CollectionUtils.union(helpful, medications);
      // Events with no helpful entries add nothing to the helpful list.
      if (!helpfulRA.isEmpty())
        incrementOrAdd(lists[0], helpfulRA, duration);

      Set<PatientEventInfo<?>> unhelpful = event.getUnhelpfulReliefActions();
      Set<PatientEventInfo<?>> unhelpfulMedications = event.getUnhelpfulMedications();
      unhelpful = unhelpful == null ? Collections.<PatientEventInfo<?>> emptySet() : unhelpful;
      unhelpfulMedications = unhelpfulMedications == null ? Collections.<PatientEventInfo<?>> emptySet() : unhelpfulMedications;

      Set<PatientEventInfo<?>> unhelpfulRA = CollectionUtils.union(unhelpful, unhelpfulMedications);
      if (!unhelpfulRA.isEmpty())
        incrementOrAdd(lists[1], unhelpfulRA, duration);
    }
    return lists;
  }

  /**
   * Adds one occurrence of the set: it updates the matching tuple in place, or else appends a new
   * one.
   */
  private static void incrementOrAdd(List<Tuple<ReliefActionsReportRecord, Double>> arrayList,
      Set<PatientEventInfo<?>> reliefActions, long duration) {
    Tuple<ReliefActionsReportRecord, Double> el;
    ListIterator<Tuple<ReliefActionsReportRecord, Double>> it = arrayList.listIterator();
    while (it.hasNext()) {
      el = it.next();
      if (el.getKey().getReliefActions().equals(reliefActions)) {
        int count = el.getValue().intValue();
        // This is a running mean on long values. For example, with a count of 2 and an average of
        // 60 min, a new 90 min gives (120 + 90) / 3 = 70 min. The integer division truncates.
        el.getKey().setDuration((el.getKey().getDuration() * count + duration) / (count + 1));
        el.setValue((double) ++count);
        return;
      }
    }

    // A new combination starts with a count of 1 and an effectiveness of 0 until build computes
    // its ratio.
    ReliefActionsReportRecord ta = new ReliefActionsReportRecord(reliefActions, 0, duration);
    arrayList.add(new Tuple<ReliefActionsReportRecord, Double>(ta, 1D));
  }

  /**
   * Returns the first tuple whose set equals the given one, or null.
   */
  private static Tuple<ReliefActionsReportRecord, Double> find(List<Tuple<ReliefActionsReportRecord, Double>> arrayList,
      Set<PatientEventInfo<?>> reliefActions) {
    ListIterator<Tuple<ReliefActionsReportRecord, Double>> it = arrayList.listIterator();
    Tuple<ReliefActionsReportRecord, Double> el;
    while (it.hasNext()) {
      el = it.next();
      if (el.getKey().getReliefActions().equals(reliefActions)) {
        return el;
      }
    }
    return null;
  }

}
