/*
 * Holds index constants and two int arrays of IDs. attrValueE to attrValueK count 0 to 6, matching
 * the seven slots of styleableAttrs, and attrValueB and attrValueC count 0 and 1, matching the two
 * slots of themeAttrs.
 */
package app.res;

public abstract class AttrIds {
  public static int attrValueB = 0;

  public static int attrValueC = 1;

  public static int attrValueE = 0;

  public static int attrValueF = 1;

  public static int attrValueG = 2;

  public static int attrValueH = 3;

  public static int attrValueI = 4;

  public static int attrValueJ = 5;

  public static int attrValueK = 6;

  public static int[] themeAttrs = new int[] {2130969430, 2130970110};

  public static int[] styleableAttrs = new int[] {
    16842931,
    2130969453,
    2130969454,
    2130969455,
    2130969504,
    2130969517,
    2130969518
  };
}
