/*
 * Holds six public static int fields, animIda to animIdf, with values ascending in declaration
 * order.
 */
package app.resources;

public abstract class ColorResources {
  public static int animIda = 2130969118;

  public static int animIdb = 2130969386;

  public static int animIdc = 2130969886;

  public static int animIdd = 2130969889;

  public static int animIde = 2130969891;

  public static int animIdf = 2130969897;
}
