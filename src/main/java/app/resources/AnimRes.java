/*
 * Holds twelve public static int fields, customAttrIda to customAttrIdl, whose values rise
 * strictly from 2130771999 to 2130772085 in declaration order; none of them is final.
 */
package app.resources;

public abstract class AnimRes {
  public static int customAttrIda = 2130771999;

  public static int customAttrIdb = 2130772027;

  public static int customAttrIdc = 2130772028;

  public static int customAttrIdd = 2130772037;

  public static int customAttrIde = 2130772038;

  public static int customAttrIdf = 2130772074;

  public static int customAttrIdg = 2130772078;

  public static int customAttrIdh = 2130772079;

  public static int customAttrIdi = 2130772080;

  public static int customAttrIdj = 2130772081;

  public static int customAttrIdk = 2130772082;

  public static int customAttrIdl = 2130772085;
}
