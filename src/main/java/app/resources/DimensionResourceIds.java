/*
 * Eleven int values as public static, non-final fields, strictly ascending from dimenResA to
 * dimenResK; the abstract class cannot be created with new.
 */
package app.resources;

public abstract class DimensionResourceIds {
    public static int dimenResA = 2132148536;
    public static int dimenResB = 2132148714;
    public static int dimenResC = 2132148726;
    public static int dimenResD = 2132148730;
    public static int dimenResE = 2132148758;
    public static int dimenResF = 2132148788;
    public static int dimenResG = 2132149457;
    public static int dimenResH = 2132149610;
    public static int dimenResI = 2132149611;
    public static int dimenResJ = 2132150193;
    public static int dimenResK = 2132150214;
}
