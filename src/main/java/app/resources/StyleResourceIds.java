/*
 * Twenty-seven int values as public static, non-final fields, so any code can reassign them and
 * none can serve as a switch case label; values rise strictly in declaration order from styleResA
 * to styleResUpperA.
 */
package app.resources;

public abstract class StyleResourceIds {
    /////////////////////////////////////////////////////////////////////
    /* Lower-case */
    /////////////////////////////////////////////////////////////////////

    public static int styleResA = 2131951617;
    public static int styleResB = 2131951618;
    public static int styleResC = 2131951619;

    /**
     * After styleResC the run jumps seven, from 2131951619 to 2131951626, and later steps range
     * from 1 to 9 (styleResQ 2131951648 to styleResR 2131951657), so no field follows from another
     * by a fixed offset.
     */
    public static int styleResD = 2131951626;
    public static int styleResE = 2131951627;
    public static int styleResF = 2131951628;
    public static int styleResG = 2131951629;
    public static int styleResH = 2131951630;
    public static int styleResI = 2131951631;
    public static int styleResJ = 2131951632;
    public static int styleResK = 2131951633;
    public static int styleResL = 2131951638;
    public static int styleResM = 2131951641;
    public static int styleResN = 2131951645;
    public static int styleResO = 2131951646;
    public static int styleResP = 2131951647;
    public static int styleResQ = 2131951648;
    public static int styleResR = 2131951657;
    public static int styleResS = 2131951658;
    public static int styleResT = 2131951659;
    public static int styleResU = 2131951660;
    public static int styleResV = 2131951662;
    public static int styleResW = 2131951663;
    public static int styleResX = 2131951664;
    public static int styleResY = 2131951665;
    /**
     * styleResZ is 2131951667, one below styleResUpperA, which holds the largest value in the
     * class.
     */
    public static int styleResZ = 2131951667;

    /////////////////////////////////////////////////////////////////////
    /* Upper-case */
    /////////////////////////////////////////////////////////////////////

    public static int styleResUpperA = 2131951668;
}
