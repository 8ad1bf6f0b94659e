/*
 * Holds int values as public static fields that are not final, so any code can reassign them at
 * run time and none is a compile-time constant, which also rules them out as switch case labels.
 * The abstract class cannot be created with new, so its fields are read through the class name.
 * Fields come in a plain upper-case block, an upper-case block with suffixes 0 to 2, a plain
 * lower-case block and a lower-case block with suffixes 0 to 3. No two fields share a value, and
 * down any one block or suffix column the values rise strictly with the letter.
 */
package app.resources;

public abstract class ResourceIds2 {
    /////////////////////////////////////////////////////////////////////
    /* Upper-case */
    /////////////////////////////////////////////////////////////////////

    public static int resA = 2131624000;
    public static int resB = 2131624001;
    public static int resC = 2131624002;
    public static int resD = 2131624003;
    public static int resE = 2131624004;

    /**
     * After resE the run breaks: resF is 2131624013, nine above resE's 2131624004, so a field
     * cannot be found by adding a letter's offset to resA.
     */
    public static int resF = 2131624013;

    public static int resG = 2131624016;
    public static int resH = 2131624020;

    /**
     * resI and resJ are adjacent (2131624047 and 2131624048), but resK skips one to 2131624050;
     * gaps like this recur throughout the class.
     */
    public static int resI = 2131624047;
    public static int resJ = 2131624048;
    public static int resK = 2131624050;

    /**
     * From resL to resZ the values run 2131624068 to 2131624084, with single skips after resN and
     * resT, so fifteen letters span seventeen numbers.
     */
    public static int resL = 2131624068;
    public static int resM = 2131624069;
    public static int resN = 2131624070;
    public static int resO = 2131624072;
    public static int resP = 2131624073;
    public static int resQ = 2131624074;
    public static int resR = 2131624075;
    public static int resS = 2131624076;
    public static int resT = 2131624077;
    public static int resU = 2131624079;
    public static int resV = 2131624080;
    public static int resW = 2131624081;
    public static int resX = 2131624082;
    public static int resY = 2131624083;
    public static int resZ = 2131624084;

    /**
     * Each letter's 0, 1 and 2 fields belong to three separate ascending series: the 0 series runs
     * 2131624121 to 2131624159, the 1 series 2131624190 to 2131624231 and the 2 series 2131624287
     * to 2131624458, so a letter's three values are never adjacent.
     */
    public static int resA0 = 2131624121;
    public static int resA1 = 2131624190;
    public static int resA2 = 2131624287;

    /**
     * The blocks interleave numerically: the lower-case 0 series lies between resZ and resA0, the
     * lower-case 1 series between resZ0 and resA1, and the lower-case 2 series between resZ1 and
     * resA2. A new value added to one block must therefore be checked against the others.
     */
    public static int resB0 = 2131624122;
    public static int resB1 = 2131624191;
    public static int resB2 = 2131624288;

    public static int resC0 = 2131624123;
    public static int resC1 = 2131624192;
    public static int resC2 = 2131624292;

    public static int resD0 = 2131624124;
    public static int resD1 = 2131624193;
    public static int resD2 = 2131624293;

    public static int resE0 = 2131624125;
    public static int resE1 = 2131624194;
    public static int resE2 = 2131624295;

    public static int resF0 = 2131624126;
    public static int resF1 = 2131624196;
    public static int resF2 = 2131624296;

    public static int resG0 = 2131624127;
    public static int resG1 = 2131624197;
    public static int resG2 = 2131624299;

    public static int resH0 = 2131624130;
    public static int resH1 = 2131624198;
    public static int resH2 = 2131624300;

    public static int resI0 = 2131624131;
    public static int resI1 = 2131624204;
    public static int resI2 = 2131624301;

    public static int resJ0 = 2131624132;
    public static int resJ1 = 2131624205;
    public static int resJ2 = 2131624302;

    public static int resK0 = 2131624133;
    public static int resK1 = 2131624207;
    public static int resK2 = 2131624319;

    public static int resL0 = 2131624134;
    public static int resL1 = 2131624209;
    public static int resL2 = 2131624321;

    public static int resM0 = 2131624135;
    public static int resM1 = 2131624210;
    public static int resM2 = 2131624342;

    public static int resN0 = 2131624143;
    public static int resN1 = 2131624211;
    public static int resN2 = 2131624345;

    public static int resO0 = 2131624144;
    public static int resO1 = 2131624212;
    /**
     * resO2 at 2131624385 lies 40 above resN2, and resV2 lies 44 above resU2, while resA2 and
     * resB2 differ by 1, so in the 2 series a value cannot be computed from its letter.
     */
    public static int resO2 = 2131624385;

    public static int resP0 = 2131624145;
    public static int resP1 = 2131624213;
    public static int resP2 = 2131624386;

    public static int resQ0 = 2131624146;
    public static int resQ1 = 2131624214;
    public static int resQ2 = 2131624387;

    public static int resR0 = 2131624147;
    public static int resR1 = 2131624219;
    public static int resR2 = 2131624388;

    public static int resS0 = 2131624148;
    public static int resS1 = 2131624221;
    public static int resS2 = 2131624389;

    public static int resT0 = 2131624150;
    public static int resT1 = 2131624223;
    public static int resT2 = 2131624402;

    public static int resU0 = 2131624151;
    public static int resU1 = 2131624224;
    public static int resU2 = 2131624406;

    public static int resV0 = 2131624152;
    public static int resV1 = 2131624227;
    public static int resV2 = 2131624450;

    public static int resW0 = 2131624153;
    public static int resW1 = 2131624228;
    public static int resW2 = 2131624454;

    public static int resX0 = 2131624155;
    public static int resX1 = 2131624229;
    public static int resX2 = 2131624455;

    public static int resY0 = 2131624158;
    public static int resY1 = 2131624230;
    public static int resY2 = 2131624456;

    public static int resZ0 = 2131624159;
    public static int resZ1 = 2131624231;
    public static int resZ2 = 2131624458;

    /////////////////////////////////////////////////////////////////////
    /* Lower-case */
    /////////////////////////////////////////////////////////////////////

    public static int resLowerA = 2131623967;
    /**
     * The plain lower-case fields, 2131623967 to 2131623999, are the smallest values in the class
     * and lie below resA, even though they are declared after every upper-case field.
     */
    public static int resLowerB = 2131623968;
    public static int resLowerC = 2131623969;
    public static int resLowerD = 2131623971;
    public static int resLowerE = 2131623972;
    public static int resLowerF = 2131623973;
    public static int resLowerG = 2131623974;
    public static int resLowerH = 2131623975;
    public static int resLowerI = 2131623976;

    /**
     * resLowerJ at 2131623980 follows resLowerI's 2131623976 after three skipped numbers, and
     * resLowerD and resLowerR each follow a single skipped number.
     */
    public static int resLowerJ = 2131623980;
    public static int resLowerK = 2131623981;
    public static int resLowerL = 2131623982;
    public static int resLowerM = 2131623983;
    public static int resLowerN = 2131623984;
    public static int resLowerO = 2131623985;
    public static int resLowerP = 2131623986;
    public static int resLowerQ = 2131623987;
    public static int resLowerR = 2131623989;
    public static int resLowerS = 2131623990;
    public static int resLowerT = 2131623991;
    public static int resLowerU = 2131623992;
    public static int resLowerV = 2131623993;
    public static int resLowerW = 2131623994;
    public static int resLowerX = 2131623995;
    /**
     * resLowerY skips two numbers after resLowerX, and resLowerZ at 2131623999 is the last value
     * before resA's 2131624000.
     */
    public static int resLowerY = 2131623998;
    public static int resLowerZ = 2131623999;
    
    /**
     * The suffixed lower-case groups use four series, 0 to 3. The 3 series exists only for letters
     * A to H and runs 2131624461 to 2131624483, above every upper-case value.
     */
    public static int resLowerA0 = 2131624087;
    public static int resLowerA1 = 2131624160;
    public static int resLowerA2 = 2131624232;
    public static int resLowerA3 = 2131624461;
    
    public static int resLowerB0 = 2131624088;
    public static int resLowerB1 = 2131624161;
    public static int resLowerB2 = 2131624235;
    public static int resLowerB3 = 2131624462;

    public static int resLowerC0 = 2131624090;
    public static int resLowerC1 = 2131624162;
    public static int resLowerC2 = 2131624237;
    public static int resLowerC3 = 2131624466;

    public static int resLowerD0 = 2131624091;
    public static int resLowerD1 = 2131624163;
    public static int resLowerD2 = 2131624238;
    public static int resLowerD3 = 2131624476;

    public static int resLowerE0 = 2131624092;
    public static int resLowerE1 = 2131624165;
    public static int resLowerE2 = 2131624241;
    public static int resLowerE3 = 2131624477;

    public static int resLowerF0 = 2131624093;
    public static int resLowerF1 = 2131624167;
    public static int resLowerF2 = 2131624243;
    public static int resLowerF3 = 2131624481;

    public static int resLowerG0 = 2131624094;
    public static int resLowerG1 = 2131624168;
    public static int resLowerG2 = 2131624244;
    public static int resLowerG3 = 2131624482;

    public static int resLowerH0 = 2131624095;
    public static int resLowerH1 = 2131624169;
    public static int resLowerH2 = 2131624252;
    public static int resLowerH3 = 2131624483;

    /**
     * From resLowerI onward each letter has only 0, 1 and 2 fields.
     */
    public static int resLowerI0 = 2131624096;
    public static int resLowerI1 = 2131624170;
    public static int resLowerI2 = 2131624253;

    /**
     * resLowerJ0 at 2131624103 is seven above resLowerI0's 2131624096, the largest step in the
     * lower-case 0 series.
     */
    public static int resLowerJ0 = 2131624103;
    public static int resLowerJ1 = 2131624171;
    public static int resLowerJ2 = 2131624254;

    public static int resLowerK0 = 2131624105;
    public static int resLowerK1 = 2131624172;
    public static int resLowerK2 = 2131624255;

    public static int resLowerL0 = 2131624106;
    public static int resLowerL1 = 2131624173;
    public static int resLowerL2 = 2131624262;

    public static int resLowerM0 = 2131624107;
    public static int resLowerM1 = 2131624174;
    public static int resLowerM2 = 2131624264;

    public static int resLowerN0 = 2131624108;
    public static int resLowerN1 = 2131624175;
    public static int resLowerN2 = 2131624266;

    public static int resLowerO0 = 2131624109;
    public static int resLowerO1 = 2131624176;
    public static int resLowerO2 = 2131624267;

    public static int resLowerP0 = 2131624110;
    public static int resLowerP1 = 2131624177;
    public static int resLowerP2 = 2131624268;

    public static int resLowerQ0 = 2131624111;
    public static int resLowerQ1 = 2131624178;
    public static int resLowerQ2 = 2131624269;

    public static int resLowerR0 = 2131624112;
    public static int resLowerR1 = 2131624179;
    public static int resLowerR2 = 2131624270;

    public static int resLowerS0 = 2131624113;
    public static int resLowerS1 = 2131624181;
    public static int resLowerS2 = 2131624272;

    public static int resLowerT0 = 2131624114;
    public static int resLowerT1 = 2131624183;
    public static int resLowerT2 = 2131624273;

    public static int resLowerU0 = 2131624115;
    public static int resLowerU1 = 2131624184;
    public static int resLowerU2 = 2131624278;

    public static int resLowerV0 = 2131624116;
    public static int resLowerV1 = 2131624185;
    public static int resLowerV2 = 2131624279;

    public static int resLowerW0 = 2131624117;
    public static int resLowerW1 = 2131624186;
    public static int resLowerW2 = 2131624280;

    public static int resLowerX0 = 2131624118;
    public static int resLowerX1 = 2131624187;
    public static int resLowerX2 = 2131624282;

    public static int resLowerY0 = 2131624119;
    public static int resLowerY1 = 2131624188;
    public static int resLowerY2 = 2131624283;

    /**
     * resLowerZ2 at 2131624285 tops the lower-case 2 series, two below resA2's 2131624287.
     */
    public static int resLowerZ0 = 2131624120;
    public static int resLowerZ1 = 2131624189;
    public static int resLowerZ2 = 2131624285;
}
