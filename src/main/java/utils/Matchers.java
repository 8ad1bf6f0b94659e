package utils;

import services.common.Identifiable;
import services.common.Named;
import services.common.Syncable;
import services.common.UserSummary;

public abstract class Matchers {

  /**
   * The returned object only overrides equals. It is meant for CollectionHelper.find, which calls
   * the matcher's equals on each element.
   */
  public static Object findByClientId(final String clientId) {
    return new Object() {
      @SuppressWarnings ("rawtypes")
      @Override
      public boolean equals(Object obj) {
        if (obj instanceof Syncable) {
          // A null clientId matches only Syncables whose client id is also null.
          return (clientId == null) ? ((Syncable) obj).getClientId() == null
              : clientId.equals(((Syncable) obj).getClientId());
        }

        return false;
      };
    };
  }

  public static Object findById(final long id) {
    return new Object() {
      @Override
      public boolean equals(Object obj) {
        // Matches any Identifiable with this id, whatever its concrete class.
        return (obj instanceof Identifiable) && (id == ((Identifiable<?>) obj).getId());
      }

      @Override
      public int hashCode() {
        // Same formula as Long.hashCode, so the hash equals that of the boxed id.
        return (int) (id ^ (id >>> 32));
      }
    };
  }

  /**
   * Compares objects using equals(), so the given name will be compared against
   * the name of the objects being compared against.
   *
   * Be careful when using it, because some objects allow using similar letters
   * with different formatting, eg. with accent, cedillas, uppercase, etc., and
   * when using this function they would match, but the database would not
   * return objects in a query based on this matcher as database queries
   * eventually use some canonical representation of eg. accented letters
   *
   * This function returns a matcher to be used in collections, eg. with a
   * List<T> it can be used like: List<T> list = ...;
   * CollectionHelper.find(list, findNamed("some name"));
   *
   * We can use this if a List contains objects that have a unique name and we
   * want to retrieve them by this second index that is not a part of the
   * object, but a field associated with the object, eg. our definition of an
   * identifier that is more of a natural identifier
   */
  public static Object findNamed(final String name) {
    return new Object() {

      @Override
      public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof Named)) {
          String objName = ((Named) obj).getName();
          // The reference check lets a null name match a null object name before equals is
          // reached.
          return name == objName || (name != null && name.equals(objName));
        }

        return false;
      };
    };
  }

  /**
   * Compares objects using equalsIgnoreCase(), so the given name will be
   * compared against the name of the objects being compared against but ignoring
   * case.
   *
   * Be careful when using it, because some objects allow using similar letters
   * with different formatting, eg. with accent, cedillas, uppercase, etc., and
   * when using this function they would match, but the database would not
   * return objects in a query based on this matcher as database queries
   * eventually use some canonical representation of eg. accented letters
   *
   * This function returns a matcher to be used in collections, eg. with a
   * List<T> it can be used like: List<T> list = ...;
   * CollectionHelper.find(list, findNamedIgnoreCase("some name"));
   *
   * We can use this if a List contains objects that have a unique name and we
   * want to retrieve them by this second index that is not a part of the
   * object, but a field associated with the object, eg. our definition of an
   * identifier that is more of a natural identifier
   */
  public static Object findNamedIgnoreCase(final String name) {
    return new Object() {

      @Override
      public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof Named)) {
          String objName = ((Named) obj).getName();
          // Same null handling as findNamed, but the comparison ignores case.
          return name == objName || (name != null && name.equalsIgnoreCase(objName));
        }

        return false;
      };
    };
  }

  /**
   * Compares 2 string ignoring case.
   * 
   * @param text
   *          The text to compare
   * @return a matcher for the given text
   */
  public static Object findStringIgnoreCase(final String text) {
    return new Object() {

      @Override
      public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof String)) {
          String otherText = (String) obj;
          // Only String elements can match; other types return false.
          return text == otherText || (text != null && text.equalsIgnoreCase(otherText));
        }

        return false;
      };
    };
  }

  /**
   * Matches {@link UserSummary} objects by their email address rather than by
   * instance.
   */
  public static Object findUserSummary(String email) {
    // email is effectively final, so the anonymous class can capture it. Matching is exact and
    // case-sensitive.
    return new Object() {

      @Override
      public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof UserSummary)) {
          String objEmail = ((UserSummary) obj).getEmail();
          return email == objEmail || (email != null && email.equals(objEmail));
        }

        return false;
      };

    };
  }
}
