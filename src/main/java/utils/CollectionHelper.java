package utils;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import services.common.Identifiable;
import services.common.Named;
import services.common.Syncable;

public abstract class CollectionHelper {

  /**
   * Keeps only the elements whose name is in namesToLeave. The result is a HashSet, so input order
   * is lost and elements that are equal collapse into one.
   */
  public static <T extends Named> Set<T> filter(Collection<T> list, Set<String> namesToLeave) {
    Set<T> result = new HashSet<T>();
    for (T t : list) {
      if (namesToLeave.contains(t.getName())) {
        result.add(t);
      }
    }

    return result;
  }

  /**
   * Each kept element maps to the value stored under its name. If two equal elements appear, the
   * later put replaces the earlier one.
   */
  public static <T extends Named, V> Map<T, V> filter(Collection<T> list,
      Map<String, V> namesToLeaveWithValues) {
    Map<T, V> result = new HashMap<T, V>();
    for (T t : list) {
      String tsName = t.getName();
      if (namesToLeaveWithValues.containsKey(tsName)) {
        result.put(t, namesToLeaveWithValues.get(tsName));
      }
    }

    return result;
  }

  /**
   * Counts the runtime class of each element, so a subclass is counted under its own class rather
   * than under T.
   */
  public static <T> Multiset<Class<?>> classesInCollection(Collection<T> collection) {
    Multiset<Class<?>> classes = HashMultiset.create();

    for (T t : collection) {
      classes.add(t.getClass());
    }

    return classes;
  }

  public static <T, U extends T> List<T> concat(Collection<T> a, Collection<U> b) {
    /*
     * The signature denotes that you can add two lists that have a common
     * super-class, eg. List<A> and List<B> can be added to a List<Super> as
     * long as Super is a common supertype
     */
    List<T> result = new ArrayList<T>(a.size() + b.size());
    result.addAll(a);
    result.addAll(b);
    return result;
  }

  public static <T extends Syncable<T>> List<String> extractClientIds(Collection<T> syncables) {
    // A null input gives null, not an empty list, so callers must check the result.
    if (syncables == null) {
      return null;
    }

    List<String> clientIds = new ArrayList<String>();

    for (T syncable : syncables) {
      // Null or empty client ids are skipped, so the list can be shorter than the input.
      if (!StringUtils.isNullOrEmpty(syncable.getClientId())) {
        clientIds.add(syncable.getClientId());
      }
    }

    return clientIds;
  }

  public static List<Long> extractIdentifiableIds(Collection<? extends Identifiable<?>> objects) {
    List<Long> ids = new ArrayList<Long>(objects.size());

    for (Identifiable<?> identifiable : objects) {
      ids.add(identifiable.getId());
    }

    return ids;
  }

  /**
   * equals is called on toMatch, not on the element, so a matcher from Matchers decides what
   * counts as a match. toMatch must not be null.
   */
  public static <T> T find(Collection<T> collection, Object toMatch) {
    for (T t : collection) {
      if (toMatch.equals(t)) {
        return t;
      }
    }

    return null;
  }

  public static <T extends Identifiable<T>> T findById(Collection<T> identifiables, long id) {
    for (T t : identifiables) {
      if (t.getId() == id) {
        return t;
      }
    }

    return null;
  }

  public static <T extends Named> T findByName(Iterable<T> namedObjects, String name) {
    // A null iterable, or elements with a null name, simply produce no match.
    if ((namedObjects != null)) {
      for (T named : namedObjects) {
        if ((named.getName() != null) && named.getName().equals(name)) {
          return named;
        }
      }
    }

    return null;
  }

  public static <T extends Syncable<T>> T findByServerId(Collection<T> collection, long serverId) {
    for (T syncable : collection) {
      if (syncable.getServerId() == serverId) {
        return syncable;
      }
    }

    return null;
  }

  /**
   * The same reference, including two nulls, is equal. One null alone is not. Otherwise the
   * cardinality of each element must agree, and order is ignored.
   */
  public static boolean isEqual(Collection<?> col1, Collection<?> col2) {
    if (col1 == col2) {
      return true;
    }

    if ((col1 != null) && (col2 != null)) {
      return CollectionUtils.isEqualCollection(col1, col2);
    }

    return false;
  }

  public static boolean isNullOrEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> Set<T> merge(Collection<? extends T> col1, Collection<? extends T> col2) {
    Set<T> merged = new HashSet<T>();

    merged.addAll(col1);
    merged.addAll(col2);

    return merged;
  }

  /**
   * Null inputs count as empty. retainAll and removeAll drop every equal occurrence. For example,
   * col1 [a,b,b] and col2 [b,c] give the intersection [b,b], and the result is [a,c].
   */
  public static <T> List<T> nonIntersecting(Collection<T> col1,
      Collection<T> col2) {
    if (col1 == null) {
      col1 = Collections.emptySet();
    }

    if (col2 == null) {
      col2 = Collections.emptySet();
    }

    // not the final result: the intersection of the 2 sets
    List<T> intersection = new ArrayList<T>(col1.size() + col2.size());
    intersection.addAll(col1);
    intersection.retainAll(col2);

    // now we add all objects from both sets and then remove the objects from
    // the intersection
    List<T> nonIntersectingResult = new ArrayList<T>();
    nonIntersectingResult.addAll(col1);
    nonIntersectingResult.addAll(col2);
    nonIntersectingResult.removeAll(intersection);

    return nonIntersectingResult;
  }

  /**
   * This method removes the first element of the given collection whose id
   * matches the one given.
   *
   * @param identifiables
   *          a collection whose 1st element whose id should match the one given
   *          is going to be removed
   * @param id
   *          the id of the object to be removed
   * @return true if some element was removed, false otherwise
   */
  public static <T extends Identifiable<T>> boolean removeById(Collection<T> identifiables,
      long id) {
    // Only the first element with this id is removed; later duplicates stay.
    Iterator<T> iterator = identifiables.iterator();

    while (iterator.hasNext()) {
      if (iterator.next().getId() == id) {
        iterator.remove();
        return true;
      }
    }

    return false;
  }

  /**
   * Removes the elements in the first list that don't have ids in the second
   * collection
   */
  public static void retainIdenfiablesById(List<? extends Identifiable<?>> identifiables,
      Collection<Long> ids) {
    // The list is changed in place through the iterator. An element is kept only if its id is in
    // ids.
    Iterator<? extends Identifiable<?>> iterator = identifiables.iterator();
    while (iterator.hasNext()) {
      Identifiable<?> identifiable = iterator.next();
      if (!ids.contains(identifiable.getId())) {
        iterator.remove();
      }
    }
  }

  /**
   * This method returns a LinkedHashSet based on the elements given in the
   * arguments in the order they were given.
   */
  @SafeVarargs
  public static <T> Set<T> set(T... objects) {
    // Duplicates are dropped and the first position is kept, so set(a, b, a) iterates as a, b.
    return new LinkedHashSet<T>(Arrays.asList(objects));
  }

  public static <T extends Enum<T>> T stringToEnum(String string, Class<T> enumClass) {
    // Upper-casing with Locale.ENGLISH gives the same result under any default locale. A string
    // with no matching constant throws IllegalArgumentException.
    return Enum.valueOf(enumClass, string.toUpperCase(Locale.ENGLISH));
  }

  public static <T extends Enum<T>> Set<T> stringsToEnums(Set<String> strings, Class<T> enumClass) {
    Set<T> values = new HashSet<T>(strings.size());

    for (String string : strings) {
      values.add(stringToEnum(string, enumClass));
    }

    return values;
  }

  /**
   * A plain HashSet, so the order of the inputs is not kept.
   */
  public static <T> Set<T> union(Set<T>... sets) {
    Set<T> result = new HashSet<T>();
    for (Set<T> set : sets) {
      result.addAll(set);
    }
    return result;
  }
}
