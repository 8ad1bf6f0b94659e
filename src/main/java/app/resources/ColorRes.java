/*
 * Holds 78 public static int fields named stringId plus a suffix, and each value is larger than
 * the one declared before it, running from 2131099681 to 2131101610. The suffixes go a to z, then
 * A to Z, then a0 to z0, and the gaps between neighbours range from 1 to 623.
 */
package app.resources;

public abstract class ColorRes {
  public static int stringIda = 2131099681;

  public static int stringIdb = 2131099695;

  public static int stringIdc = 2131099698;

  public static int stringIdd = 2131099699;

  public static int stringIde = 2131099721;

  public static int stringIdf = 2131099740;

  public static int stringIdg = 2131099741;

  public static int stringIdh = 2131099753;

  public static int stringIdi = 2131099754;

  public static int stringIdj = 2131099755;

  public static int stringIdk = 2131099757;

  public static int stringIdl = 2131099758;

  public static int stringIdm = 2131099762;

  public static int stringIdn = 2131099765;

  public static int stringIdo = 2131099830;

  public static int stringIdp = 2131099835;

  public static int stringIdq = 2131099836;

  public static int stringIdr = 2131099837;

  public static int stringIds = 2131099838;

  public static int stringIdt = 2131099842;

  public static int stringIdu = 2131099843;

  public static int stringIdv = 2131099844;

  public static int stringIdw = 2131099846;

  public static int stringIdx = 2131099851;

  public static int stringIdy = 2131099855;

  /**
   * stringIdz jumps 319 above stringIdy, from 2131099855 to 2131100174, which is the first gap in
   * the class wider than a hundred.
   */
  public static int stringIdz = 2131100174;

  public static int stringIdA = 2131100180;

  public static int stringIdB = 2131100186;

  public static int stringIdC = 2131100194;

  public static int stringIdD = 2131100202;

  public static int stringIdE = 2131100203;

  public static int stringIdF = 2131100208;

  public static int stringIdG = 2131100209;

  public static int stringIdH = 2131100210;

  public static int stringIdI = 2131100211;

  public static int stringIdJ = 2131100212;

  /**
   * stringIdK through stringIdU hold eleven consecutive values, 2131100215 to 2131100225.
   */
  public static int stringIdK = 2131100215;

  public static int stringIdL = 2131100216;

  public static int stringIdM = 2131100217;

  public static int stringIdN = 2131100218;

  public static int stringIdO = 2131100219;

  public static int stringIdP = 2131100220;

  public static int stringIdQ = 2131100221;

  public static int stringIdR = 2131100222;

  public static int stringIdS = 2131100223;

  public static int stringIdT = 2131100224;

  public static int stringIdU = 2131100225;

  public static int stringIdV = 2131100231;

  public static int stringIdW = 2131100232;

  /**
   * stringIdX is the widest step in the class, sitting 623 above stringIdW, whose value is
   * 2131100232.
   */
  public static int stringIdX = 2131100855;

  public static int stringIdY = 2131101020;

  public static int stringIdZ = 2131101024;

  /**
   * The suffix cycle restarts with a trailing 0 after Z; stringIda0 is exactly one above
   * stringIdZ.
   */
  public static int stringIda0 = 2131101025;

  public static int stringIdb0 = 2131101084;

  public static int stringIdc0 = 2131101091;

  public static int stringIdd0 = 2131101101;

  public static int stringIde0 = 2131101155;

  public static int stringIdf0 = 2131101156;

  public static int stringIdg0 = 2131101158;

  /**
   * stringIdh0 sits 347 above stringIdg0, the last large gap before the following values tighten
   * to steps of at most 31.
   */
  public static int stringIdh0 = 2131101505;

  public static int stringIdi0 = 2131101506;

  public static int stringIdj0 = 2131101521;

  public static int stringIdk0 = 2131101522;

  public static int stringIdl0 = 2131101523;

  public static int stringIdm0 = 2131101527;

  public static int stringIdn0 = 2131101558;

  public static int stringIdo0 = 2131101561;

  public static int stringIdp0 = 2131101562;

  public static int stringIdq0 = 2131101569;

  /**
   * stringIdr0 through stringIdu0 are four consecutive values, 2131101599 to 2131101602.
   */
  public static int stringIdr0 = 2131101599;

  public static int stringIds0 = 2131101600;

  public static int stringIdt0 = 2131101601;

  public static int stringIdu0 = 2131101602;

  public static int stringIdv0 = 2131101604;

  public static int stringIdw0 = 2131101605;

  public static int stringIdx0 = 2131101607;

  public static int stringIdy0 = 2131101608;

  /**
   * stringIdz0, at 2131101610, holds the largest value and closes the a0 to z0 cycle.
   */
  public static int stringIdz0 = 2131101610;
}
