package utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import services.common.Named;

public abstract class NameHelper {

  /**
   * A null input gives an empty list. Null names are kept as null entries, so the list size equals
   * the input size.
   */
  public static List<String> getNames(Collection<? extends Named> namedObjects) {
    if (namedObjects == null) {
      return new ArrayList<String>();
    }

    List<String> names = new ArrayList<String>(namedObjects.size());

    for (Named named : namedObjects) {
      names.add(named.getName());
    }

    return names;
  }

  /**
   * Receives a collection of {@link Named} objects and searches for a name { i)
   * in a case-insensitive comparison, ii) ignoring leading and trailing
   * whitespace} If it finds -> returns the named object, else -> returns null.
   *
   * @param nameds
   *          a collection of named objects to search from
   * @param name
   *          the name to search for
   * @return the matching named object if found, else null.
   */
  public static <T extends Named<T>> T searchCaseInsensitiveAndTrimmed(Collection<T> nameds,
      String name) {
    if (name == null || nameds == null) {
      return null;
    }

    // Both sides are trimmed and lower-cased with Locale.ENGLISH. For example, "  Foo " matches a
    // stored name of "foo".
    name = name.trim().toLowerCase(Locale.ENGLISH);
    // Returns the first match in iteration order, so duplicate names resolve to whichever comes
    // first.
    for (T named : nameds) {
      if (named.getName() != null
          && name.equals(named.getName().trim().toLowerCase(Locale.ENGLISH))) {
        return named;
      }
    }
    return null;
  }

  /**
   * A null set gives null. Null elements become one null entry. Insertion order is kept, and names
   * that repeat collapse into one.
   */
  public static <T extends Named<?>> Set<String> toString(final Set<T> names) {
    if (names == null) {
      return null;
    }

    Set<String> translated = new LinkedHashSet<String>();
    for (T name : names) {
      if (name == null) {
        translated.add(null);
        continue;
      }
      translated.add(name.getName());
    }
    return translated;
  }
}
