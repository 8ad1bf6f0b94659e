/*
 * Public static, non-final int arrays and ints: two fourteen-entry arrays of consecutive values, a
 * one-entry array, a two-entry array, and runs of small ints counted up from 0. Any code can
 * replace the arrays or change their elements.
 */
package app.resources;

public abstract class AttributeResourceIds {
    /**
     * Fourteen consecutive values, 2130969145 to 2130969158, so positions 0 to 13 are valid.
     */
    public static int[] attrGroupsA = {2130969145, 2130969146, 2130969147, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158};
    /**
     * attrA to attrD hold 10 to 13, inside the 0 to 13 position range of a fourteen-entry array.
     */
    public static int attrA = 10;
    public static int attrB = 11;
    public static int attrC = 12;
    public static int attrD = 13;

    public static int attrF = 0;

    public static int[] attrGroupsP = {2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230};

    public static int[] attrGroupsE = {2130969671};

    public static int[] attrGroupsG = {2130969118, 2130969386};

    /**
     * attrLowerB to attrLowerO run 0 to 13, one for each position of a fourteen-entry array, while
     * attrLowerQ to attrLowerZ restart at 0 and stop at 9.
     */
    public static int attrLowerB = 0;

    public static int attrLowerC = 1;
    public static int attrLowerD = 2;
    public static int attrLowerE = 3;
    public static int attrLowerF = 4;
    public static int attrLowerG = 5;
    public static int attrLowerH = 6;
    public static int attrLowerI = 7;
    public static int attrLowerJ = 8;
    public static int attrLowerK = 9;
    public static int attrLowerL = 10;
    public static int attrLowerM = 11;
    public static int attrLowerN = 12;
    public static int attrLowerO = 13;

    public static int attrLowerQ = 0;
    public static int attrLowerR = 1;
    public static int attrLowerS = 2;
    public static int attrLowerT = 3;
    public static int attrLowerU = 4;
    public static int attrLowerV = 5;
    public static int attrLowerW = 6;
    public static int attrLowerX = 7;
    public static int attrLowerY = 8;
    public static int attrLowerZ = 9;
}
