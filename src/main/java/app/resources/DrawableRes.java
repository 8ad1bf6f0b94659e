/*
 * Holds 254 public static int fields named drawableId plus a suffix, with values that rise
 * strictly in declaration order from 2131230878 to 2131232698, a span of 1820. The suffixes run a
 * to z and then A to Z, then repeat that 52-letter cycle with a trailing 0, then 1, then 2, and
 * finally 3, where the last cycle stops at T3. No field is final, so any code that can see the
 * class can reassign a value.
 */
package app.resources;

public abstract class DrawableRes {
  public static int drawableIda = 2131230878;

  public static int drawableIdb = 2131230879;

  public static int drawableIdc = 2131230882;

  public static int drawableIdd = 2131230883;

  public static int drawableIde = 2131230885;

  /**
   * drawableIdf sits 28 above drawableIde, going from 2131230885 to 2131230913, the widest step
   * among the lowercase single-letter fields.
   */
  public static int drawableIdf = 2131230913;

  public static int drawableIdg = 2131230928;

  public static int drawableIdh = 2131230929;

  public static int drawableIdi = 2131230931;

  public static int drawableIdj = 2131230932;

  public static int drawableIdk = 2131230933;

  public static int drawableIdl = 2131230952;

  public static int drawableIdm = 2131230955;

  public static int drawableIdn = 2131230972;

  public static int drawableIdo = 2131230973;

  public static int drawableIdp = 2131230974;

  public static int drawableIdq = 2131230975;

  public static int drawableIdr = 2131230976;

  public static int drawableIds = 2131230977;

  public static int drawableIdt = 2131230978;

  public static int drawableIdu = 2131230982;

  public static int drawableIdv = 2131230983;

  public static int drawableIdw = 2131230984;

  public static int drawableIdx = 2131230985;

  public static int drawableIdy = 2131230988;

  public static int drawableIdz = 2131230991;

  /**
   * Uppercase suffixes start here; drawableIdA at 2131231008 is 17 above drawableIdz, whose value
   * is 2131230991.
   */
  public static int drawableIdA = 2131231008;

  public static int drawableIdB = 2131231021;

  public static int drawableIdC = 2131231022;

  public static int drawableIdD = 2131231023;

  /**
   * drawableIdE jumps 66 above drawableIdD, going from 2131231023 to 2131231089.
   */
  public static int drawableIdE = 2131231089;

  public static int drawableIdF = 2131231090;

  public static int drawableIdG = 2131231091;

  public static int drawableIdH = 2131231092;

  public static int drawableIdI = 2131231107;

  public static int drawableIdJ = 2131231115;

  public static int drawableIdK = 2131231116;

  public static int drawableIdL = 2131231124;

  public static int drawableIdM = 2131231128;

  /**
   * drawableIdN through drawableIdb0 form a run of fifteen consecutive values, 2131231137 to
   * 2131231151, crossing from the single-letter suffixes into the 0 cycle.
   */
  public static int drawableIdN = 2131231137;

  public static int drawableIdO = 2131231138;

  public static int drawableIdP = 2131231139;

  public static int drawableIdQ = 2131231140;

  public static int drawableIdR = 2131231141;

  public static int drawableIdS = 2131231142;

  public static int drawableIdT = 2131231143;

  public static int drawableIdU = 2131231144;

  public static int drawableIdV = 2131231145;

  public static int drawableIdW = 2131231146;

  public static int drawableIdX = 2131231147;

  public static int drawableIdY = 2131231148;

  public static int drawableIdZ = 2131231149;

  public static int drawableIda0 = 2131231150;

  public static int drawableIdb0 = 2131231151;

  public static int drawableIdc0 = 2131231154;

  public static int drawableIdd0 = 2131231155;

  public static int drawableIde0 = 2131231156;

  public static int drawableIdf0 = 2131231159;

  public static int drawableIdg0 = 2131231160;

  public static int drawableIdh0 = 2131231164;

  public static int drawableIdi0 = 2131231175;

  /**
   * drawableIdj0 sits 68 above drawableIdi0, going from 2131231175 to 2131231243.
   */
  public static int drawableIdj0 = 2131231243;

  public static int drawableIdk0 = 2131231244;

  public static int drawableIdl0 = 2131231245;

  public static int drawableIdm0 = 2131231279;

  /**
   * drawableIdn0 is 27 above drawableIdm0, which in turn is 34 above drawableIdl0.
   */
  public static int drawableIdn0 = 2131231306;

  public static int drawableIdo0 = 2131231307;

  public static int drawableIdp0 = 2131231309;

  public static int drawableIdq0 = 2131231310;

  public static int drawableIdr0 = 2131231312;

  public static int drawableIds0 = 2131231313;

  public static int drawableIdt0 = 2131231314;

  public static int drawableIdu0 = 2131231316;

  public static int drawableIdv0 = 2131231317;

  public static int drawableIdw0 = 2131231318;

  public static int drawableIdx0 = 2131231319;

  public static int drawableIdy0 = 2131231322;

  public static int drawableIdz0 = 2131231323;

  public static int drawableIdA0 = 2131231324;

  public static int drawableIdB0 = 2131231326;

  public static int drawableIdC0 = 2131231334;

  public static int drawableIdD0 = 2131231336;

  public static int drawableIdE0 = 2131231337;

  /**
   * From drawableIdF0 to drawableIdI0 the steps are 10, 8 and 23, after which drawableIdJ0 and
   * drawableIdK0 sit just one apart.
   */
  public static int drawableIdF0 = 2131231354;

  public static int drawableIdG0 = 2131231364;

  public static int drawableIdH0 = 2131231372;

  public static int drawableIdI0 = 2131231395;

  public static int drawableIdJ0 = 2131231401;

  public static int drawableIdK0 = 2131231402;

  public static int drawableIdL0 = 2131231409;

  /**
   * drawableIdM0 through drawableIdT0 hold the eight consecutive values 2131231427 to 2131231434.
   */
  public static int drawableIdM0 = 2131231427;

  public static int drawableIdN0 = 2131231428;

  public static int drawableIdO0 = 2131231429;

  public static int drawableIdP0 = 2131231430;

  public static int drawableIdQ0 = 2131231431;

  public static int drawableIdR0 = 2131231432;

  public static int drawableIdS0 = 2131231433;

  public static int drawableIdT0 = 2131231434;

  public static int drawableIdU0 = 2131231436;

  public static int drawableIdV0 = 2131231437;

  public static int drawableIdW0 = 2131231438;

  public static int drawableIdX0 = 2131231439;

  public static int drawableIdY0 = 2131231440;

  public static int drawableIdZ0 = 2131231443;

  /**
   * The 1 cycle begins here, 3 above drawableIdZ0, going from 2131231443 to 2131231446.
   */
  public static int drawableIda1 = 2131231446;

  public static int drawableIdb1 = 2131231448;

  public static int drawableIdc1 = 2131231459;

  public static int drawableIdd1 = 2131231469;

  public static int drawableIde1 = 2131231485;

  public static int drawableIdf1 = 2131231486;

  public static int drawableIdg1 = 2131231495;

  public static int drawableIdh1 = 2131231502;

  public static int drawableIdi1 = 2131231510;

  public static int drawableIdj1 = 2131231511;

  public static int drawableIdk1 = 2131231527;

  public static int drawableIdl1 = 2131231528;

  public static int drawableIdm1 = 2131231538;

  public static int drawableIdn1 = 2131231539;

  public static int drawableIdo1 = 2131231540;

  public static int drawableIdp1 = 2131231544;

  public static int drawableIdq1 = 2131231552;

  /**
   * drawableIdr1 jumps 55 above drawableIdq1, then r1 through x1 hold the seven consecutive values
   * 2131231607 to 2131231613 before y1 skips 2131231614.
   */
  public static int drawableIdr1 = 2131231607;

  public static int drawableIds1 = 2131231608;

  public static int drawableIdt1 = 2131231609;

  public static int drawableIdu1 = 2131231610;

  public static int drawableIdv1 = 2131231611;

  public static int drawableIdw1 = 2131231612;

  public static int drawableIdx1 = 2131231613;

  public static int drawableIdy1 = 2131231615;

  public static int drawableIdz1 = 2131231616;

  public static int drawableIdA1 = 2131231617;

  public static int drawableIdB1 = 2131231618;

  public static int drawableIdC1 = 2131231627;

  public static int drawableIdD1 = 2131231634;

  public static int drawableIdE1 = 2131231637;

  public static int drawableIdF1 = 2131231644;

  public static int drawableIdG1 = 2131231646;

  public static int drawableIdH1 = 2131231667;

  public static int drawableIdI1 = 2131231668;

  /**
   * drawableIdJ1 sits 41 above drawableIdI1, going from 2131231668 to 2131231709.
   */
  public static int drawableIdJ1 = 2131231709;

  public static int drawableIdK1 = 2131231710;

  public static int drawableIdL1 = 2131231711;

  public static int drawableIdM1 = 2131231714;

  public static int drawableIdN1 = 2131231716;

  public static int drawableIdO1 = 2131231719;

  public static int drawableIdP1 = 2131231724;

  public static int drawableIdQ1 = 2131231727;

  public static int drawableIdR1 = 2131231728;

  public static int drawableIdS1 = 2131231731;

  public static int drawableIdT1 = 2131231732;

  public static int drawableIdU1 = 2131231745;

  public static int drawableIdV1 = 2131231746;

  public static int drawableIdW1 = 2131231769;

  public static int drawableIdX1 = 2131231771;

  public static int drawableIdY1 = 2131231773;

  public static int drawableIdZ1 = 2131231774;

  /**
   * The 2 cycle starts at drawableIda2, 23 above drawableIdZ1, whose value is 2131231774.
   */
  public static int drawableIda2 = 2131231797;

  public static int drawableIdb2 = 2131231838;

  public static int drawableIdc2 = 2131231847;

  public static int drawableIdd2 = 2131231850;

  public static int drawableIde2 = 2131231851;

  public static int drawableIdf2 = 2131231877;

  public static int drawableIdg2 = 2131231883;

  public static int drawableIdh2 = 2131231884;

  public static int drawableIdi2 = 2131231885;

  public static int drawableIdj2 = 2131231886;

  public static int drawableIdk2 = 2131231907;

  public static int drawableIdl2 = 2131231912;

  public static int drawableIdm2 = 2131231919;

  public static int drawableIdn2 = 2131231920;

  public static int drawableIdo2 = 2131231923;

  public static int drawableIdp2 = 2131231926;

  public static int drawableIdq2 = 2131231959;

  public static int drawableIdr2 = 2131231970;

  public static int drawableIds2 = 2131231981;

  public static int drawableIdt2 = 2131231984;

  public static int drawableIdu2 = 2131231993;

  public static int drawableIdv2 = 2131231994;

  public static int drawableIdw2 = 2131231995;

  public static int drawableIdx2 = 2131231998;

  public static int drawableIdy2 = 2131232005;

  public static int drawableIdz2 = 2131232010;

  public static int drawableIdA2 = 2131232014;

  /**
   * drawableIdB2 through drawableIdM2 are twelve consecutive values, 2131232023 to 2131232034.
   */
  public static int drawableIdB2 = 2131232023;

  public static int drawableIdC2 = 2131232024;

  public static int drawableIdD2 = 2131232025;

  public static int drawableIdE2 = 2131232026;

  public static int drawableIdF2 = 2131232027;

  public static int drawableIdG2 = 2131232028;

  public static int drawableIdH2 = 2131232029;

  public static int drawableIdI2 = 2131232030;

  public static int drawableIdJ2 = 2131232031;

  public static int drawableIdK2 = 2131232032;

  public static int drawableIdL2 = 2131232033;

  public static int drawableIdM2 = 2131232034;

  public static int drawableIdN2 = 2131232038;

  public static int drawableIdO2 = 2131232039;

  public static int drawableIdP2 = 2131232040;

  /**
   * drawableIdQ2 is the widest step in the class, 115 above drawableIdP2, whose value is
   * 2131232040.
   */
  public static int drawableIdQ2 = 2131232155;

  /**
   * drawableIdR2 follows 78 above drawableIdQ2, the second-widest step in the class.
   */
  public static int drawableIdR2 = 2131232233;

  public static int drawableIdS2 = 2131232240;

  public static int drawableIdT2 = 2131232241;

  public static int drawableIdU2 = 2131232244;

  public static int drawableIdV2 = 2131232245;

  public static int drawableIdW2 = 2131232247;

  public static int drawableIdX2 = 2131232248;

  /**
   * drawableIdY2 sits 84 above drawableIdX2, going from 2131232248 to 2131232332.
   */
  public static int drawableIdY2 = 2131232332;

  public static int drawableIdZ2 = 2131232348;

  /**
   * The 3 cycle begins at drawableIda3 with 2131232358, and drawableIdb3 through drawableIdl3 then
   * take the eleven consecutive values 2131232397 to 2131232407.
   */
  public static int drawableIda3 = 2131232358;

  public static int drawableIdb3 = 2131232397;

  public static int drawableIdc3 = 2131232398;

  public static int drawableIdd3 = 2131232399;

  public static int drawableIde3 = 2131232400;

  public static int drawableIdf3 = 2131232401;

  public static int drawableIdg3 = 2131232402;

  public static int drawableIdh3 = 2131232403;

  public static int drawableIdi3 = 2131232404;

  public static int drawableIdj3 = 2131232405;

  public static int drawableIdk3 = 2131232406;

  public static int drawableIdl3 = 2131232407;

  public static int drawableIdm3 = 2131232435;

  public static int drawableIdn3 = 2131232436;

  public static int drawableIdo3 = 2131232437;

  public static int drawableIdp3 = 2131232454;

  public static int drawableIdq3 = 2131232460;

  public static int drawableIdr3 = 2131232462;

  public static int drawableIds3 = 2131232468;

  public static int drawableIdt3 = 2131232488;

  public static int drawableIdu3 = 2131232489;

  /**
   * drawableIdv3 through drawableIdA3 run six consecutive values, 2131232508 to 2131232513, across
   * the switch from lowercase to uppercase suffixes.
   */
  public static int drawableIdv3 = 2131232508;

  public static int drawableIdw3 = 2131232509;

  public static int drawableIdx3 = 2131232510;

  public static int drawableIdy3 = 2131232511;

  public static int drawableIdz3 = 2131232512;

  public static int drawableIdA3 = 2131232513;

  public static int drawableIdB3 = 2131232532;

  public static int drawableIdC3 = 2131232533;

  public static int drawableIdD3 = 2131232538;

  public static int drawableIdE3 = 2131232540;

  public static int drawableIdF3 = 2131232548;

  public static int drawableIdG3 = 2131232555;

  public static int drawableIdH3 = 2131232556;

  public static int drawableIdI3 = 2131232565;

  public static int drawableIdJ3 = 2131232566;

  public static int drawableIdK3 = 2131232574;

  public static int drawableIdL3 = 2131232577;

  public static int drawableIdM3 = 2131232586;

  public static int drawableIdN3 = 2131232592;

  public static int drawableIdO3 = 2131232601;

  public static int drawableIdP3 = 2131232602;

  public static int drawableIdQ3 = 2131232603;

  /**
   * drawableIdR3 sits 40 above drawableIdQ3, the widest step in the 3 cycle.
   */
  public static int drawableIdR3 = 2131232643;

  public static int drawableIdS3 = 2131232677;

  /**
   * drawableIdT3 holds the last and largest value, 2131232698; no fields from U3 to Z3 are
   * declared.
   */
  public static int drawableIdT3 = 2131232698;
}
