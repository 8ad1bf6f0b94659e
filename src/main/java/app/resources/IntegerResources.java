/*
 * Holds two public static int fields, pluralIda and pluralIdb, in ascending order.
 */
package app.resources;

public abstract class IntegerResources {
  public static int pluralIda = 2131492867;

  public static int pluralIdb = 2131492876;
}
