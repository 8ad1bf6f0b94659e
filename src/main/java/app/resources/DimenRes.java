/*
 * Holds 25 public static int fields, dimenIda to dimenIdy, whose values rise strictly in
 * declaration order from 2131165386 to 2131166526; none of them is final.
 */
package app.resources;

public abstract class DimenRes {
  public static int dimenIda = 2131165386;

  public static int dimenIdb = 2131165387;

  public static int dimenIdc = 2131165391;

  public static int dimenIdd = 2131165393;

  public static int dimenIde = 2131165394;

  public static int dimenIdf = 2131165397;

  public static int dimenIdg = 2131165402;

  public static int dimenIdh = 2131165403;

  public static int dimenIdi = 2131165404;

  public static int dimenIdj = 2131165406;

  public static int dimenIdk = 2131165410;

  public static int dimenIdl = 2131165412;

  public static int dimenIdm = 2131165419;

  public static int dimenIdn = 2131165420;

  public static int dimenIdo = 2131165422;

  public static int dimenIdp = 2131165423;

  public static int dimenIdq = 2131165425;

  public static int dimenIdr = 2131165426;

  public static int dimenIds = 2131165427;

  public static int dimenIdt = 2131165433;

  public static int dimenIdu = 2131165439;

  /**
   * dimenIdv jumps 1069 above dimenIdu, from 2131165439 to 2131166508, which splits the fields
   * into a close group of 21 and a group of four.
   */
  public static int dimenIdv = 2131166508;

  public static int dimenIdw = 2131166512;

  public static int dimenIdx = 2131166515;

  public static int dimenIdy = 2131166526;
}
