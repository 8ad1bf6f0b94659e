/*
 * Holds three public static int fields, viewIda to viewIdc, in ascending order.
 */
package app.resources;

public abstract class FontRes {
  public static int viewIda = 2131296271;

  public static int viewIdb = 2131296273;

  public static int viewIdc = 2131296274;
}
