/*
 * Holds fifteen public static int fields, layoutIda to layoutIdo, whose values rise in suffix
 * order but are not contiguous: layoutIdb is 2130903042, while layoutIdc jumps to 2130903052.
 */
package app.resources;

public abstract class ArrayIds {
  public static int layoutIda = 2130903041;

  public static int layoutIdb = 2130903042;

  public static int layoutIdc = 2130903052;

  public static int layoutIdd = 2130903053;

  public static int layoutIde = 2130903055;

  public static int layoutIdf = 2130903057;

  public static int layoutIdg = 2130903058;

  public static int layoutIdh = 2130903059;

  public static int layoutIdi = 2130903060;

  public static int layoutIdj = 2130903061;

  public static int layoutIdk = 2130903062;

  public static int layoutIdl = 2130903063;

  public static int layoutIdm = 2130903065;

  public static int layoutIdn = 2130903066;

  public static int layoutIdo = 2130903067;
}
