/*
 * Holds one public static, non-final int field, iconIda.
 */
package app.resources;

public abstract class IconIds {
  public static int iconIda = 2130837522;
}
