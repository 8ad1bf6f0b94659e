/*
 * Holds one public static, non-final int field, themeStyleId.
 */
package app.res;

public abstract class ThemeIds {
  public static int themeStyleId = 2132150123;
}
