/*
 * Reads and soft-deletes daily pain trigger rows through ORMLite query builders and raw SQL, and
 * ranks trigger names by how often a migraine followed them. The range, count and ranking queries
 * skip rows whose syncState is DESTROYED, and deleteDailyTriggers only marks rows that way.
 * findMostLikelyTriggers, findLeastLikelyTriggers and getTriggerLikelihood all go through
 * getDailyTriggerLikelihoods with different order, comparison, threshold and limit settings.
 * Checked failures are rethrown wrapped in RuntimeException.
 */
package com.garbenor.service.migraine.dao;

import com.google.common.collect.ObjectArrays;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import services.common.SyncState;
import services.common.Tuple;
import services.migraine.DailyPainTrigger;
import services.migraine.PainTrigger;

public class DailyPainTriggerDatabaseDAO extends NamedPatientCustomizableBaseDAO<DailyPainTrigger> implements
    DailyPainTriggerDAO {
  /**
   * This is the window before a migraine's start in which a trigger day counts toward that
   * migraine. With the day rounding in the query, it covers the migraine's own day and the three
   * days before it.
   */
  private static final int TRIGGER_LIKELIHOOD_HOUR_THRESHOLD = 72;
  /**
   * A name needs at least this many qualifying days in the range to appear in any likelihood
   * result.
   */
  private static final int MINIMUM_OCCURRENCE_THRESHOLD = 10;
  /**
   * These are percent cut-offs: most-likely keeps names at or above 75, and least-likely keeps
   * names at or below 40. Names in between appear in neither list.
   */
  private static final int HIGHEST_LIKELIHOOD_THRESHOLD = 75;
  private static final int LOWEST_LIKELIHOOD_THRESHOLD = 40;

  @Override
  public int countNumberOfDays() {
    try {
      String query =
          String.format(Locale.US, "SELECT COUNT(DISTINCT %s) FROM %s WHERE %s IS NULL OR %s <> '%s'",
              "day", "dailypaintrigger",
              "syncState", "syncState", SyncState.DESTROYED.name());
      String[] row = dao.queryRaw(query).getResults().get(0);
      return Integer.parseInt(row[0]);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteDailyTriggers(long pid, Date day, Set<String> names, final Date deathDate) {
    try {
      UpdateBuilder<DailyPainTrigger, String> updateBuilder = dao.updateBuilder();
      updateBuilder.updateColumnValue("syncState", SyncState.DESTROYED);
      updateBuilder.updateColumnValue("lastModifiedTime", deathDate);
      updateBuilder
          .where()
          .eq("userId", pid)
          .and()
          .eq("day", day)
          .and()
          .in("name", mapValuesToSqlArgs(names));
      updateBuilder.update();
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DailyPainTrigger> findDailyTriggers(Date startDate, Date endDate) {
    try {
      QueryBuilder<DailyPainTrigger, String> query = dao.queryBuilder();
      query.where().ne("syncState", SyncState.DESTROYED).or().isNull("syncState").and().ge("day", startDate).and()
          .lt("day", endDate);
      query.orderBy("day", true);
      return (List<DailyPainTrigger>) (List) query.query();
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DailyPainTrigger> findDailyTriggers(long pid, Date day, Set<String> names) {
    try {
      QueryBuilder<DailyPainTrigger, String> query = dao.queryBuilder();
      query
          .where()
          .eq("userId", pid)
          .and()
          .eq("day", day)
          .and()
          .in("name", mapValuesToSqlArgs(names));
      query.orderBy("name", true);
      return (List<DailyPainTrigger>) (List) query.query();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public DailyPainTriggerDatabaseDAO(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, DailyPainTrigger.class, null);
  }

  /**
   * The inner SELECT marks each daily row as selected when at least one migraine matches it, and
   * the outer SELECT groups by name and divides selected rows by all rows. Example: a name on 20
   * days, 12 of them matched, gives 12/20*100 = 60.
   */
  private List<Tuple<String, Double>> getDailyTriggerLikelihoods(Date startDate,
      Date endDate, boolean isAscOrder,
      boolean isUpperLimitOperatorLE,
      int threshold,
      int limit,
      String specificTriggerName) {
    try {
      // A migraine matches a trigger row only if it has an endTime, unconfirmed is 0, and its
      // start is in the window, where both sides are truncated to a multiple of 86,400,000 ms.
      // Example: a start at day 10 plus 5 hours gives floor(start - 72h) = day 7, so trigger days
      // 7 through 10 match. The inner join keeps only names that have a paintrigger row with a
      // NULL catchStatus.
      final String dailyTriggerTable = "dailypaintrigger";
      final String migraineTable = "migraineevent";
      final String namedTriggerColumnValue = "name";
      final String namedTriggerValueTable = "paintrigger";
      final String migraineTriggerColumnId = "_id";
      final String namedTriggerValueColumnValue = "name";
      final String dailyTriggerId = "_id";
      final String migraineStartTime = "startTime";
      final String migraineEndTime = "endTime";
      final String trigger = "day";
      final String migraineUnconfirmed = "unconfirmed";
      final String triggerCatchStatus = "catchStatus";

      // Either restrict to the given trigger or leave out the "none" triggers.
      String triggerConditionStatement;

      // When a specific name is given, the NONE names are not excluded.
      if (specificTriggerName != null) {
        triggerConditionStatement = String.format(Locale.US, "AND dp.%s = ?", namedTriggerColumnValue);
      }
      else {
        triggerConditionStatement = String.format(Locale.US, "AND dp.%s NOT IN %s ", namedTriggerColumnValue, getNoneNamesParamList());
      }

      /*
       * Likelihood is the percentage of days with a trigger on which a completed, confirmed
       * migraine started within the hour threshold.
       */

      String query =
          String
              .format(
                  Locale.US,
                  "SELECT %1$s, CAST(count(selected) AS FLOAT)/count(*) * 100 as likelihood\n"
                      + "FROM (SELECT dp.%2$s, dp.%1$s, CASE WHEN count(me.%3$s) > 0 THEN 1 ELSE NULL END as selected\n"
                      + "FROM %4$s as dp INNER JOIN %13$s AS uncaughtPt ON (dp.%1$s = uncaughtPt.%14$s AND uncaughtPt.%17$s IS NULL) LEFT JOIN %5$s as me ON ((me.%6$s - %7$d)/ "
                      + "%8$s * %8$s <= dp.%9$s AND me.%6$s / %8$s * %8$s >= dp.%9$s AND me.%15$s IS NOT NULL AND me.%16$s = 0)\n"
                      + "WHERE dp.%9$s >= %10$d AND dp.%9$s <= %11$d AND (dp.syncState IS NULL OR dp.syncState <> ?) %18$s\n"
                      + "GROUP BY dp.%2$s, dp.%1$s)\n"
                      + "GROUP BY %1$s\n"
                      + String.format(Locale.US, "HAVING likelihood %s %s AND count(*) >= %s\n",
                          isUpperLimitOperatorLE ? "<=" : ">=", threshold, MINIMUM_OCCURRENCE_THRESHOLD)
                      + "ORDER BY likelihood %12$s, count(*) DESC, %1$s ASC\n", namedTriggerColumnValue,
                  dailyTriggerId, migraineTriggerColumnId, dailyTriggerTable, migraineTable,
                  migraineStartTime,
                  TimeUnit.HOURS.toMillis(TRIGGER_LIKELIHOOD_HOUR_THRESHOLD),
                  TimeUnit.DAYS.toMillis(1), trigger, startDate.getTime(), endDate.getTime(),
                  isAscOrder ? "ASC" : "DESC", namedTriggerValueTable, namedTriggerValueColumnValue, migraineEndTime,
                  migraineUnconfirmed, triggerCatchStatus, triggerConditionStatement);
      // A limit of 0 or below leaves the result unbounded, and getTriggerLikelihood passes 0.
      if (limit > 0)
        query += "LIMIT " + limit;

      // Bound arguments follow placeholder order: the DESTROYED name for the syncState test comes
      // first, then the NONE names or the single name. The day range, which is inclusive at both
      // ends, is formatted into the SQL as numbers instead of bound.
      GenericRawResults<String[]> results =
          specificTriggerName == null ? dao.queryRaw(query, ObjectArrays.concat(SyncState.DESTROYED.name(), PainTrigger.NONE_NAMES))
              : dao.queryRaw(query, SyncState.DESTROYED.name(), specificTriggerName);
      List<Tuple<String, Double>> returningLikelihood = new ArrayList<Tuple<String, Double>>();

      for (String[] nameValue : results) {
        String name = nameValue[0];
        double value = Double.parseDouble(nameValue[1]);
        Tuple<String, Double> likelihood = new Tuple<String, Double>(name, value);
        returningLikelihood.add(likelihood);
      }
      return returningLikelihood;
    }
    catch (SQLException e1) {
      throw new RuntimeException(e1);
    }
  }

  private String getNoneNamesParamList() {
    // Builds one ? per NONE_NAMES entry; for example, three entries give (?,?,?) once the trailing
    // comma is removed.
    StringBuilder paramListBuilder = new StringBuilder(2 + 2 * PainTrigger.NONE_NAMES.length);
    paramListBuilder.append('(');
    for (@SuppressWarnings("unused") String noneName : PainTrigger.NONE_NAMES) {
      paramListBuilder.append("?,");
    }
    paramListBuilder.deleteCharAt(paramListBuilder.length() - 1);
    paramListBuilder.append(')');
    return paramListBuilder.toString();
  }

  /**
   * Wraps each name in a SelectArg so it is bound as a parameter instead of being written into the
   * SQL; the list follows the set's iteration order.
   */
  private List<SelectArg> mapValuesToSqlArgs(Set<String> names) {
    Iterator<String> nameIt = names.iterator();
    List<SelectArg> selectValues = new ArrayList<SelectArg>(names.size());
    while (nameIt.hasNext()) {
      selectValues.add(new SelectArg(nameIt.next()));
    }
    return selectValues;
  }

  @Override
  public long countAllEarlierThen(Date toDate) {
    return countAllEarlierThen(toDate, "catchDate");
  }

  @Override
  public List<DailyPainTrigger> findAllEarlierThen(Date toDate) {
    return (List<DailyPainTrigger>) (List) findAllEarlierThen(toDate, "catchDate");
  }

  @Override
  public Map<Date, Integer> findDailyTriggerDateCountMapping() {
    try {
      String query =
          String.format(Locale.US,
              "SELECT %s, count(%s) FROM %s WHERE %s IS NULL OR %s <> '%s' GROUP BY %s",
              "day", "_id",
              "dailypaintrigger",
              "syncState", "syncState", SyncState.DESTROYED.name(),
              "day");
      GenericRawResults<Object[]> queryRaw =
          dao.queryRaw(query, new DataType[] {DataType.DATE_LONG, DataType.INTEGER});
      List<Object[]> rawResults = queryRaw.getResults();
      Map<Date, Integer> results = new HashMap<Date, Integer>(rawResults.size());
      for (Object[] rawResult : rawResults) {
        results.put((Date) rawResult[0], (Integer) rawResult[1]);
      }
      return results;
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sorts ascending, so the weakest qualifying names come first.
   */
  @Override
  public List<Tuple<String, Double>> findLeastLikelyTriggers(Date startDate, Date endDate, int maxSize) {
    return getDailyTriggerLikelihoods(startDate,
        endDate,
        true,
        true,
        LOWEST_LIKELIHOOD_THRESHOLD,
        maxSize,
        null);
  }

  @Override
  public List<Tuple<String, Double>> findMostLikelyTriggers(Date startDate, Date endDate, int maxSize) {
    return getDailyTriggerLikelihoods(startDate,
        endDate,
        false,
        false,
        HIGHEST_LIKELIHOOD_THRESHOLD,
        maxSize,
        null);
  }

  @Override
  public List<Map<String, Object>> getTopNamedPatientCustomizable(int limit, boolean isAEFrequency, boolean isLeftJoin) {

    final String dpTable = "dailypaintrigger";
    final String visible = "visible";
    final String table = "paintrigger";
    final String id = "_id";
    final String name = "name";

    String JOIN_TYPE = isLeftJoin ? "LEFT JOIN" : "JOIN";
    String queryString = String.format(Locale.US, "SELECT DISTINCT %1$s.%3$s, %1$s.%2$s, COUNT(%1$s.%3$s) as frequency FROM %1$s %9$s %4$s ON %1$s.%2$s = %4$s.%2$s WHERE (%1$s.%5$s IS NULL OR %1$s.%5$s <> '%6$s') AND %4$s.%7$s = 1 GROUP BY %1$s.%2$s ORDER BY frequency %8$s, %1$s.%2$s ASC", dpTable, name, id, table, "syncState",
        SyncState.DESTROYED.name(), visible, isAEFrequency ? "DESC" : "ASC", JOIN_TYPE);
    if (limit > 0)
      queryString += " LIMIT " + limit;

    List<Map<String, Object>> results;
    try {
      GenericRawResults<Object[]> rawResults =
          dao.queryRaw(queryString, new DataType[] {DataType.STRING, DataType.STRING, DataType.INTEGER});
      List<Object[]> rawListResults = rawResults.getResults();

      results = new ArrayList<Map<String, Object>>(rawListResults.size());

      for (Object[] rawResult : rawListResults) {
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("ID", rawResult[0]);
        entry.put("NAME", rawResult[1]);
        entry.put("FREQUENCY", rawResult[2]);
        results.add(entry);
      }
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }

    return results;
  }

  @Override
  public double getTriggerLikelihood(String triggerName, Date startDate, Date endDate) {
    List<Tuple<String, Double>> likelihoods = getDailyTriggerLikelihoods(startDate, endDate, false, false, 0, 0, triggerName);
    for (Tuple<String, Double> likelihood : likelihoods) {
      String name = likelihood.getKey();
      if (name.equals(triggerName))
        return likelihood.getValue();
    }
    return -1;

  }

}
