/*
 * Holds a table of int identifiers in public static fields, with no methods and no instance state,
 * so the class is used only by reading or writing these fields through its name. Each field starts
 * from a decimal literal whose hexadecimal form is spelled out in the field name, so a value can
 * be checked by adding the name's last four hex digits to 0x7f0b0000. The class is abstract and
 * declares no constructor, so it cannot be instantiated itself, though a subclass could be, and
 * the fields could also be reached through a subclass name. No initializer refers to another
 * field, so the declaration order, which is not numeric, has no effect on any value.
 */
package app.resources;

/**
 * View resource ids; each field is named after its hexadecimal id value.
 */
public abstract class ResourceIds {

    /**
     * The decimal literal is the field name read as a hex number. 0x7f0b0000 is 127 × 16777216 +
     * 11 × 65536 = 2131427328, and the suffix 0xbf adds 191, giving 2131427519. The same rule,
     * base plus suffix, checks any field in this class against its name.
     */
    public static int id_7f0b00bf = 2131427519;

    /**
     * The last two hex digits are not the whole offset here. 0x124 is 1 × 256 + 2 × 16 + 4 = 292,
     * so the value is 2131427328 + 292 = 2131427620. Reading only the final byte, 0x24 = 36, would
     * give a number 256 too small.
     */
    public static int id_7f0b0124 = 2131427620;

    /**
     * Like every field in this class, this one is not final, so it is not a compile-time constant.
     * Each use reads the field when that code runs, an assignment anywhere changes what later
     * reads see, and the field cannot serve as a case label in a switch statement.
     */
    public static int id_7f0b01f3 = 2131427827;

    public static int id_7f0b0250 = 2131427920;

    public static int id_7f0b02e3 = 2131428067;

    public static int id_7f0b0359 = 2131428185;

    public static int id_7f0b03bc = 2131428284;

    public static int id_7f0b040d = 2131428365;

    public static int id_7f0b047a = 2131428474;

    public static int id_7f0b04d6 = 2131428566;

    public static int id_7f0b0571 = 2131428721;

    public static int id_7f0b065a = 2131428954;

    public static int id_7f0b06d3 = 2131429075;

    public static int id_7f0b075c = 2131429212;

    public static int id_7f0b07d2 = 2131429330;

    public static int id_7f0b0822 = 2131429410;

    public static int id_7f0b085d = 2131429469;

    public static int id_7f0b08aa = 2131429546;

    public static int id_7f0b0916 = 2131429654;

    public static int id_7f0b0989 = 2131429769;

    /**
     * Differences between values match differences between name suffixes. 0xc2 − 0xbf = 3, and
     * 2131427522 − 2131427519 = 3, so the gap between any two ids can be read straight off their
     * names without converting either one in full.
     */
    public static int id_7f0b00c2 = 2131427522;

    public static int id_7f0b0127 = 2131427623;

    public static int id_7f0b01f4 = 2131427828;

    public static int id_7f0b0252 = 2131427922;

    public static int id_7f0b02e4 = 2131428068;

    public static int id_7f0b035d = 2131428189;

    public static int id_7f0b03bd = 2131428285;

    public static int id_7f0b040e = 2131428366;

    public static int id_7f0b047b = 2131428475;

    public static int id_7f0b04d8 = 2131428568;

    public static int id_7f0b0572 = 2131428722;

    public static int id_7f0b065b = 2131428955;

    public static int id_7f0b06d4 = 2131429076;

    public static int id_7f0b0765 = 2131429221;

    public static int id_7f0b07d3 = 2131429331;

    public static int id_7f0b0823 = 2131429411;

    public static int id_7f0b085f = 2131429471;

    public static int id_7f0b08ab = 2131429547;

    public static int id_7f0b091b = 2131429659;

    public static int id_7f0b098a = 2131429770;

    /**
     * The letter digits a through f stand for 10 through 15 when a name is converted by hand. 0xca
     * = 12 × 16 + 10 = 202, so the value is 2131427328 + 202 = 2131427530.
     */
    public static int id_7f0b00ca = 2131427530;

    public static int id_7f0b0128 = 2131427624;

    public static int id_7f0b01f5 = 2131427829;

    public static int id_7f0b0254 = 2131427924;

    public static int id_7f0b02e5 = 2131428069;

    public static int id_7f0b0361 = 2131428193;

    public static int id_7f0b03be = 2131428286;

    public static int id_7f0b0413 = 2131428371;

    public static int id_7f0b047d = 2131428477;

    /**
     * In a three-digit suffix the leading digit counts in units of 256. 0x4da = 4 × 256 + 13 × 16
     * + 10 = 1242, and 2131427328 + 1242 = 2131428570.
     */
    public static int id_7f0b04da = 2131428570;

    public static int id_7f0b0574 = 2131428724;

    public static int id_7f0b065c = 2131428956;

    public static int id_7f0b06d5 = 2131429077;

    public static int id_7f0b0769 = 2131429225;

    public static int id_7f0b07d4 = 2131429332;

    public static int id_7f0b0824 = 2131429412;

    public static int id_7f0b0860 = 2131429472;

    public static int id_7f0b08ac = 2131429548;

    public static int id_7f0b091e = 2131429662;

    /**
     * This value is one above id_7f0b00ca (2131427531 against 2131427530), which matches the
     * suffixes 0xcb and 0xca. Neighbouring suffixes give neighbouring ints even when the fields
     * are declared far apart in the class.
     */
    public static int id_7f0b00cb = 2131427531;

    public static int id_7f0b012a = 2131427626;

    public static int id_7f0b01f6 = 2131427830;

    public static int id_7f0b0255 = 2131427925;

    public static int id_7f0b02e6 = 2131428070;

    public static int id_7f0b0364 = 2131428196;

    public static int id_7f0b03c0 = 2131428288;

    public static int id_7f0b0415 = 2131428373;

    public static int id_7f0b047e = 2131428478;

    public static int id_7f0b04db = 2131428571;

    public static int id_7f0b0577 = 2131428727;

    /**
     * 0x65d = 6 × 256 + 5 × 16 + 13 = 1629, and adding the base 2131427328 gives 2131428957.
     */
    public static int id_7f0b065d = 2131428957;

    public static int id_7f0b06dd = 2131429085;

    public static int id_7f0b076a = 2131429226;

    public static int id_7f0b07d5 = 2131429333;

    public static int id_7f0b0826 = 2131429414;

    public static int id_7f0b0861 = 2131429473;

    public static int id_7f0b08af = 2131429551;

    public static int id_7f0b091f = 2131429663;

    /**
     * Class initialization runs these literal assignments in declaration order the first time any
     * field of the class is read or written. No initializer depends on another field, so this one
     * ends up at 2131427542 (0xd6 = 214 above the base) whichever field is touched first.
     */
    public static int id_7f0b00d6 = 2131427542;

    public static int id_7f0b012b = 2131427627;

    public static int id_7f0b01f8 = 2131427832;

    public static int id_7f0b0256 = 2131427926;

    public static int id_7f0b02f9 = 2131428089;

    public static int id_7f0b0366 = 2131428198;

    public static int id_7f0b03c1 = 2131428289;

    public static int id_7f0b0416 = 2131428374;

    public static int id_7f0b0480 = 2131428480;

    public static int id_7f0b04dc = 2131428572;

    public static int id_7f0b057b = 2131428731;

    public static int id_7f0b0660 = 2131428960;

    public static int id_7f0b06de = 2131429086;

    public static int id_7f0b076d = 2131429229;

    public static int id_7f0b07d6 = 2131429334;

    public static int id_7f0b0827 = 2131429415;

    public static int id_7f0b0865 = 2131429477;

    /**
     * 0x8b3 = 8 × 256 + 11 × 16 + 3 = 2227, so the value is 2131429555. The suffix stays below
     * 0x10000, so adding it never carries into the 7f0b part that the name and the value share.
     */
    public static int id_7f0b08b3 = 2131429555;

    public static int id_7f0b0920 = 2131429664;

    public static int id_7f0b00d9 = 2131427545;

    public static int id_7f0b012c = 2131427628;

    public static int id_7f0b01f9 = 2131427833;

    public static int id_7f0b0257 = 2131427927;

    public static int id_7f0b02fa = 2131428090;

    public static int id_7f0b0369 = 2131428201;

    public static int id_7f0b03c2 = 2131428290;

    public static int id_7f0b041b = 2131428379;

    public static int id_7f0b0481 = 2131428481;

    public static int id_7f0b04dd = 2131428573;

    public static int id_7f0b057d = 2131428733;

    public static int id_7f0b0661 = 2131428961;

    public static int id_7f0b06e0 = 2131429088;

    public static int id_7f0b076e = 2131429230;

    public static int id_7f0b07d7 = 2131429335;

    public static int id_7f0b0828 = 2131429416;

    public static int id_7f0b0866 = 2131429478;

    /**
     * Compared with id_7f0b08b3, the suffix grows by 0x8c4 − 0x8b3 = 0x11 = 17, and 2131429572 −
     * 2131429555 = 17, so the two stored values agree with their names.
     */
    public static int id_7f0b08c4 = 2131429572;

    public static int id_7f0b0921 = 2131429665;

    public static int id_7f0b00da = 2131427546;

    public static int id_7f0b012e = 2131427630;

    public static int id_7f0b01fa = 2131427834;

    public static int id_7f0b0264 = 2131427940;

    public static int id_7f0b02fb = 2131428091;

    public static int id_7f0b036c = 2131428204;

    public static int id_7f0b03c3 = 2131428291;

    public static int id_7f0b041d = 2131428381;

    public static int id_7f0b0482 = 2131428482;

    public static int id_7f0b04de = 2131428574;

    public static int id_7f0b057e = 2131428734;

    public static int id_7f0b066a = 2131428970;

    public static int id_7f0b06e2 = 2131429090;

    public static int id_7f0b076f = 2131429231;

    public static int id_7f0b07d8 = 2131429336;

    public static int id_7f0b0829 = 2131429417;

    public static int id_7f0b0867 = 2131429479;

    public static int id_7f0b08c5 = 2131429573;

    public static int id_7f0b0922 = 2131429666;

    public static int id_7f0b00dc = 2131427548;

    public static int id_7f0b012f = 2131427631;

    public static int id_7f0b01fb = 2131427835;

    public static int id_7f0b0265 = 2131427941;

    /**
     * 0x2ff = 2 × 256 + 255 = 767, giving 2131428095. The next suffix, 0x300, belongs to
     * id_7f0b0300 and lands exactly one higher, even though every hex digit after the 2 rolls
     * over.
     */
    public static int id_7f0b02ff = 2131428095;

    public static int id_7f0b036d = 2131428205;

    public static int id_7f0b03c4 = 2131428292;

    public static int id_7f0b0420 = 2131428384;

    public static int id_7f0b0483 = 2131428483;

    public static int id_7f0b04e1 = 2131428577;

    public static int id_7f0b057f = 2131428735;

    public static int id_7f0b066d = 2131428973;

    public static int id_7f0b06e5 = 2131429093;

    public static int id_7f0b0770 = 2131429232;

    public static int id_7f0b07d9 = 2131429337;

    public static int id_7f0b082a = 2131429418;

    public static int id_7f0b0868 = 2131429480;

    public static int id_7f0b08c6 = 2131429574;

    public static int id_7f0b0924 = 2131429668;

    public static int id_7f0b00dd = 2131427549;

    public static int id_7f0b0130 = 2131427632;

    public static int id_7f0b01fc = 2131427836;

    public static int id_7f0b0266 = 2131427942;

    /**
     * 0x300 = 3 × 256 = 768, so 2131427328 + 768 = 2131428096, one more than id_7f0b02ff. A carry
     * in the hex name is only a plain increment of the int.
     */
    public static int id_7f0b0300 = 2131428096;

    public static int id_7f0b036e = 2131428206;

    public static int id_7f0b03c5 = 2131428293;

    public static int id_7f0b0421 = 2131428385;

    public static int id_7f0b0495 = 2131428501;

    public static int id_7f0b04e2 = 2131428578;

    public static int id_7f0b0580 = 2131428736;

    public static int id_7f0b066e = 2131428974;

    public static int id_7f0b06f5 = 2131429109;

    public static int id_7f0b0771 = 2131429233;

    public static int id_7f0b07da = 2131429338;

    public static int id_7f0b082d = 2131429421;

    public static int id_7f0b086a = 2131429482;

    public static int id_7f0b08c7 = 2131429575;

    public static int id_7f0b0927 = 2131429671;

    public static int id_7f0b00de = 2131427550;

    /**
     * 0x13b = 256 + 3 × 16 + 11 = 315, giving 2131427643. Going the other way, 2131427643 −
     * 2131427328 = 315, and 315 written in hex is 13b, the field's suffix.
     */
    public static int id_7f0b013b = 2131427643;

    public static int id_7f0b01fd = 2131427837;

    public static int id_7f0b026d = 2131427949;

    public static int id_7f0b0302 = 2131428098;

    public static int id_7f0b0370 = 2131428208;

    public static int id_7f0b03c6 = 2131428294;

    public static int id_7f0b0422 = 2131428386;

    public static int id_7f0b049d = 2131428509;

    public static int id_7f0b04fd = 2131428605;

    public static int id_7f0b0584 = 2131428740;

    public static int id_7f0b066f = 2131428975;

    public static int id_7f0b06fe = 2131429118;

    public static int id_7f0b0772 = 2131429234;

    public static int id_7f0b07db = 2131429339;

    public static int id_7f0b082f = 2131429423;

    public static int id_7f0b086b = 2131429483;

    public static int id_7f0b08c8 = 2131429576;

    public static int id_7f0b0929 = 2131429673;

    /**
     * 0xee = 14 × 16 + 14 = 238, so the value is 2131427566. The next suffix, 0xef, belongs to
     * id_7f0b00ef, which holds 2131427567.
     */
    public static int id_7f0b00ee = 2131427566;

    public static int id_7f0b013c = 2131427644;

    public static int id_7f0b01fe = 2131427838;

    public static int id_7f0b026e = 2131427950;

    public static int id_7f0b0303 = 2131428099;

    public static int id_7f0b0371 = 2131428209;

    public static int id_7f0b03c7 = 2131428295;

    public static int id_7f0b0423 = 2131428387;

    public static int id_7f0b049e = 2131428510;

    public static int id_7f0b04fe = 2131428606;

    public static int id_7f0b0585 = 2131428741;

    public static int id_7f0b0670 = 2131428976;

    public static int id_7f0b06ff = 2131429119;

    public static int id_7f0b0773 = 2131429235;

    public static int id_7f0b07dc = 2131429340;

    public static int id_7f0b0832 = 2131429426;

    public static int id_7f0b086d = 2131429485;

    public static int id_7f0b08c9 = 2131429577;

    public static int id_7f0b092a = 2131429674;

    /**
     * 0xef = 239, so 2131427328 + 239 = 2131427567, directly after id_7f0b00ee, although the two
     * declarations sit in separate groups of the class.
     */
    public static int id_7f0b00ef = 2131427567;

    public static int id_7f0b013d = 2131427645;

    public static int id_7f0b01ff = 2131427839;

    public static int id_7f0b026f = 2131427951;

    public static int id_7f0b0304 = 2131428100;

    public static int id_7f0b0372 = 2131428210;

    public static int id_7f0b03c8 = 2131428296;

    public static int id_7f0b0424 = 2131428388;

    public static int id_7f0b049f = 2131428511;

    public static int id_7f0b04ff = 2131428607;

    public static int id_7f0b0586 = 2131428742;

    public static int id_7f0b0674 = 2131428980;

    public static int id_7f0b0702 = 2131429122;

    public static int id_7f0b0776 = 2131429238;

    public static int id_7f0b07dd = 2131429341;

    public static int id_7f0b0833 = 2131429427;

    public static int id_7f0b086e = 2131429486;

    public static int id_7f0b08ca = 2131429578;

    public static int id_7f0b092b = 2131429675;

    public static int id_7f0b00f7 = 2131427575;

    public static int id_7f0b0141 = 2131427649;

    /**
     * A suffix that is a whole multiple of 0x100 adds an exact multiple of 256. 0x200 = 512, so
     * the value is 2131427840, and id_7f0b0201 holds 2131427841.
     */
    public static int id_7f0b0200 = 2131427840;

    public static int id_7f0b0270 = 2131427952;

    public static int id_7f0b0305 = 2131428101;

    public static int id_7f0b0373 = 2131428211;

    public static int id_7f0b03ce = 2131428302;

    public static int id_7f0b0425 = 2131428389;

    public static int id_7f0b04a0 = 2131428512;

    public static int id_7f0b0500 = 2131428608;

    public static int id_7f0b0587 = 2131428743;

    public static int id_7f0b0675 = 2131428981;

    public static int id_7f0b0703 = 2131429123;

    public static int id_7f0b0778 = 2131429240;

    public static int id_7f0b07de = 2131429342;

    public static int id_7f0b0834 = 2131429428;

    public static int id_7f0b0871 = 2131429489;

    public static int id_7f0b08cb = 2131429579;

    public static int id_7f0b092c = 2131429676;

    public static int id_7f0b00f8 = 2131427576;

    public static int id_7f0b0142 = 2131427650;

    public static int id_7f0b0201 = 2131427841;

    public static int id_7f0b0271 = 2131427953;

    public static int id_7f0b0307 = 2131428103;

    public static int id_7f0b0374 = 2131428212;

    public static int id_7f0b03cf = 2131428303;

    public static int id_7f0b0429 = 2131428393;

    public static int id_7f0b04a1 = 2131428513;

    public static int id_7f0b0506 = 2131428614;

    public static int id_7f0b0588 = 2131428744;

    public static int id_7f0b0677 = 2131428983;

    public static int id_7f0b0704 = 2131429124;

    public static int id_7f0b0779 = 2131429241;

    public static int id_7f0b07df = 2131429343;

    public static int id_7f0b0835 = 2131429429;

    public static int id_7f0b0872 = 2131429490;

    public static int id_7f0b08cc = 2131429580;

    public static int id_7f0b092d = 2131429677;

    /**
     * 0xf9 = 15 × 16 + 9 = 249, giving 2131427577. This field is part of an unbroken run of
     * suffixes from 0xf7 up to 0x100.
     */
    public static int id_7f0b00f9 = 2131427577;

    public static int id_7f0b0143 = 2131427651;

    public static int id_7f0b0203 = 2131427843;

    public static int id_7f0b0272 = 2131427954;

    public static int id_7f0b0309 = 2131428105;

    public static int id_7f0b0375 = 2131428213;

    public static int id_7f0b03d0 = 2131428304;

    public static int id_7f0b042b = 2131428395;

    public static int id_7f0b04a2 = 2131428514;

    public static int id_7f0b0507 = 2131428615;

    public static int id_7f0b0589 = 2131428745;

    /**
     * 0x682 = 6 × 256 + 8 × 16 + 2 = 1666, giving 2131428994.
     */
    public static int id_7f0b0682 = 2131428994;

    public static int id_7f0b0705 = 2131429125;

    public static int id_7f0b077a = 2131429242;

    public static int id_7f0b07e0 = 2131429344;

    public static int id_7f0b0836 = 2131429430;

    public static int id_7f0b0873 = 2131429491;

    public static int id_7f0b08ce = 2131429582;

    public static int id_7f0b092e = 2131429678;

    /**
     * 0xfa = 250, so the value is 2131427578, one above id_7f0b00f9 and one below id_7f0b00fb.
     */
    public static int id_7f0b00fa = 2131427578;

    public static int id_7f0b014e = 2131427662;

    public static int id_7f0b0204 = 2131427844;

    public static int id_7f0b0276 = 2131427958;

    public static int id_7f0b030a = 2131428106;

    public static int id_7f0b0376 = 2131428214;

    public static int id_7f0b03d1 = 2131428305;

    public static int id_7f0b042d = 2131428397;

    public static int id_7f0b04a3 = 2131428515;

    public static int id_7f0b0508 = 2131428616;

    public static int id_7f0b058a = 2131428746;

    public static int id_7f0b0683 = 2131428995;

    public static int id_7f0b0706 = 2131429126;

    public static int id_7f0b077b = 2131429243;

    public static int id_7f0b07e2 = 2131429346;

    public static int id_7f0b0838 = 2131429432;

    public static int id_7f0b0875 = 2131429493;

    public static int id_7f0b08cf = 2131429583;

    public static int id_7f0b092f = 2131429679;

    /**
     * 0xfb = 251, giving 2131427579. Changing this literal alone would break the one-step spacing
     * shared with id_7f0b00fa and id_7f0b00fc, since each value is stored independently and is not
     * computed from a neighbour.
     */
    public static int id_7f0b00fb = 2131427579;

    public static int id_7f0b014f = 2131427663;

    public static int id_7f0b0206 = 2131427846;

    public static int id_7f0b0277 = 2131427959;

    public static int id_7f0b030b = 2131428107;

    public static int id_7f0b0377 = 2131428215;

    public static int id_7f0b03d2 = 2131428306;

    public static int id_7f0b042e = 2131428398;

    public static int id_7f0b04a4 = 2131428516;

    public static int id_7f0b0509 = 2131428617;

    /**
     * 0x58c = 5 × 256 + 8 × 16 + 12 = 1420, so the value is 2131428748.
     */
    public static int id_7f0b058c = 2131428748;

    public static int id_7f0b0684 = 2131428996;

    public static int id_7f0b0708 = 2131429128;

    public static int id_7f0b077e = 2131429246;

    public static int id_7f0b07e3 = 2131429347;

    public static int id_7f0b0839 = 2131429433;

    public static int id_7f0b0876 = 2131429494;

    public static int id_7f0b08d1 = 2131429585;

    public static int id_7f0b0930 = 2131429680;

    /**
     * 0xfc = 252, so 2131427328 + 252 = 2131427580.
     */
    public static int id_7f0b00fc = 2131427580;

    public static int id_7f0b0150 = 2131427664;

    public static int id_7f0b0207 = 2131427847;

    public static int id_7f0b0278 = 2131427960;

    public static int id_7f0b030c = 2131428108;

    public static int id_7f0b0378 = 2131428216;

    public static int id_7f0b03d3 = 2131428307;

    public static int id_7f0b042f = 2131428399;

    public static int id_7f0b04a5 = 2131428517;

    public static int id_7f0b050a = 2131428618;

    /**
     * 0x591 = 5 × 256 + 9 × 16 + 1 = 1425, giving 2131428753, five above id_7f0b058c, just as
     * 0x591 − 0x58c = 5.
     */
    public static int id_7f0b0591 = 2131428753;

    public static int id_7f0b0685 = 2131428997;

    public static int id_7f0b070b = 2131429131;

    public static int id_7f0b077f = 2131429247;

    public static int id_7f0b07e5 = 2131429349;

    public static int id_7f0b083a = 2131429434;

    public static int id_7f0b0877 = 2131429495;

    public static int id_7f0b08d2 = 2131429586;

    public static int id_7f0b0931 = 2131429681;

    /**
     * 0xfd = 253, giving 2131427581. The value is a plain decimal literal, so a hex form such as
     * 0x7f0b00fd would assign the same int.
     */
    public static int id_7f0b00fd = 2131427581;

    public static int id_7f0b0151 = 2131427665;

    public static int id_7f0b020a = 2131427850;

    public static int id_7f0b0279 = 2131427961;

    public static int id_7f0b0310 = 2131428112;

    public static int id_7f0b0379 = 2131428217;

    public static int id_7f0b03d4 = 2131428308;

    public static int id_7f0b0432 = 2131428402;

    public static int id_7f0b04a6 = 2131428518;

    public static int id_7f0b050b = 2131428619;

    public static int id_7f0b0593 = 2131428755;

    public static int id_7f0b0686 = 2131428998;

    public static int id_7f0b070c = 2131429132;

    public static int id_7f0b0780 = 2131429248;

    public static int id_7f0b07e6 = 2131429350;

    public static int id_7f0b083b = 2131429435;

    public static int id_7f0b0878 = 2131429496;

    public static int id_7f0b08d3 = 2131429587;

    public static int id_7f0b0932 = 2131429682;

    /**
     * 0xfe = 254, so the value is 2131427582. The next field in the run, id_7f0b00ff, is the last
     * one whose suffix fits in a single byte.
     */
    public static int id_7f0b00fe = 2131427582;

    public static int id_7f0b0152 = 2131427666;

    public static int id_7f0b020e = 2131427854;

    public static int id_7f0b027f = 2131427967;

    public static int id_7f0b0311 = 2131428113;

    public static int id_7f0b037c = 2131428220;

    public static int id_7f0b03d5 = 2131428309;

    public static int id_7f0b0433 = 2131428403;

    public static int id_7f0b04a7 = 2131428519;

    public static int id_7f0b050c = 2131428620;

    /**
     * 0x598 = 1432, so the value is 2131428760. It is 7 above id_7f0b0591, matching 0x598 − 0x591
     * = 7.
     */
    public static int id_7f0b0598 = 2131428760;

    public static int id_7f0b0687 = 2131428999;

    public static int id_7f0b0715 = 2131429141;

    public static int id_7f0b0781 = 2131429249;

    public static int id_7f0b07e8 = 2131429352;

    public static int id_7f0b083c = 2131429436;

    public static int id_7f0b0879 = 2131429497;

    public static int id_7f0b08d6 = 2131429590;

    public static int id_7f0b0933 = 2131429683;

    /**
     * 0xff = 255 is the largest one-byte suffix, giving 2131427583. The following suffix in the
     * run needs a second hex digit pair.
     */
    public static int id_7f0b00ff = 2131427583;

    public static int id_7f0b0153 = 2131427667;

    public static int id_7f0b020f = 2131427855;

    public static int id_7f0b0281 = 2131427969;

    public static int id_7f0b0312 = 2131428114;

    public static int id_7f0b0380 = 2131428224;

    public static int id_7f0b03d6 = 2131428310;

    public static int id_7f0b0438 = 2131428408;

    public static int id_7f0b04a8 = 2131428520;

    public static int id_7f0b050d = 2131428621;

    public static int id_7f0b0599 = 2131428761;

    public static int id_7f0b0689 = 2131429001;

    public static int id_7f0b0716 = 2131429142;

    public static int id_7f0b0782 = 2131429250;

    public static int id_7f0b07ea = 2131429354;

    public static int id_7f0b083d = 2131429437;

    public static int id_7f0b087a = 2131429498;

    public static int id_7f0b08d7 = 2131429591;

    public static int id_7f0b0934 = 2131429684;

    /**
     * The fields id_7f0b00f7 through id_7f0b0100, declared in separate groups, hold the
     * consecutive values 2131427575 to 2131427584. Here 0x100 = 256 follows 0xff = 255 with no
     * gap, giving 2131427584.
     */
    public static int id_7f0b0100 = 2131427584;

    public static int id_7f0b0154 = 2131427668;

    public static int id_7f0b0210 = 2131427856;

    public static int id_7f0b0283 = 2131427971;

    public static int id_7f0b0313 = 2131428115;

    public static int id_7f0b0383 = 2131428227;

    public static int id_7f0b03d7 = 2131428311;

    public static int id_7f0b0439 = 2131428409;

    public static int id_7f0b04a9 = 2131428521;

    public static int id_7f0b050e = 2131428622;

    public static int id_7f0b059a = 2131428762;

    public static int id_7f0b068a = 2131429002;

    public static int id_7f0b0717 = 2131429143;

    public static int id_7f0b0783 = 2131429251;

    public static int id_7f0b07eb = 2131429355;

    public static int id_7f0b083e = 2131429438;

    public static int id_7f0b087b = 2131429499;

    public static int id_7f0b08d8 = 2131429592;

    public static int id_7f0b0936 = 2131429686;

    public static int id_7f0b0102 = 2131427586;

    public static int id_7f0b0155 = 2131427669;

    public static int id_7f0b0211 = 2131427857;

    public static int id_7f0b0284 = 2131427972;

    public static int id_7f0b0314 = 2131428116;

    public static int id_7f0b0384 = 2131428228;

    public static int id_7f0b03d8 = 2131428312;

    public static int id_7f0b043b = 2131428411;

    public static int id_7f0b04aa = 2131428522;

    public static int id_7f0b050f = 2131428623;

    /**
     * 0x5b6 = 5 × 256 + 11 × 16 + 6 = 1462, giving 2131428790.
     */
    public static int id_7f0b05b6 = 2131428790;

    public static int id_7f0b068b = 2131429003;

    public static int id_7f0b0718 = 2131429144;

    public static int id_7f0b0784 = 2131429252;

    public static int id_7f0b07ec = 2131429356;

    public static int id_7f0b083f = 2131429439;

    public static int id_7f0b0883 = 2131429507;

    public static int id_7f0b08da = 2131429594;

    public static int id_7f0b0937 = 2131429687;

    public static int id_7f0b0103 = 2131427587;

    public static int id_7f0b0156 = 2131427670;

    public static int id_7f0b0212 = 2131427858;

    public static int id_7f0b0288 = 2131427976;

    public static int id_7f0b0315 = 2131428117;

    public static int id_7f0b0385 = 2131428229;

    public static int id_7f0b03d9 = 2131428313;

    public static int id_7f0b043c = 2131428412;

    public static int id_7f0b04ac = 2131428524;

    public static int id_7f0b0510 = 2131428624;

    public static int id_7f0b05bb = 2131428795;

    public static int id_7f0b068c = 2131429004;

    public static int id_7f0b0719 = 2131429145;

    public static int id_7f0b0785 = 2131429253;

    public static int id_7f0b07ed = 2131429357;

    public static int id_7f0b0840 = 2131429440;

    public static int id_7f0b0884 = 2131429508;

    public static int id_7f0b08db = 2131429595;

    /**
     * The leading name byte 0x7f has its top bit clear, so the value is positive as a signed int.
     * 0x93c = 9 × 256 + 3 × 16 + 12 = 2364, giving 2131429692, well below Integer.MAX_VALUE of
     * 2147483647.
     */
    public static int id_7f0b093c = 2131429692;

    public static int id_7f0b0104 = 2131427588;

    public static int id_7f0b0157 = 2131427671;

    public static int id_7f0b0213 = 2131427859;

    public static int id_7f0b0289 = 2131427977;

    public static int id_7f0b0317 = 2131428119;

    public static int id_7f0b0386 = 2131428230;

    public static int id_7f0b03db = 2131428315;

    public static int id_7f0b043f = 2131428415;

    public static int id_7f0b04ad = 2131428525;

    public static int id_7f0b0511 = 2131428625;

    public static int id_7f0b05c2 = 2131428802;

    public static int id_7f0b068d = 2131429005;

    public static int id_7f0b071a = 2131429146;

    public static int id_7f0b0786 = 2131429254;

    public static int id_7f0b07ee = 2131429358;

    public static int id_7f0b0841 = 2131429441;

    public static int id_7f0b0885 = 2131429509;

    public static int id_7f0b08e0 = 2131429600;

    public static int id_7f0b093e = 2131429694;

    public static int id_7f0b0105 = 2131427589;

    public static int id_7f0b0158 = 2131427672;

    public static int id_7f0b0214 = 2131427860;

    public static int id_7f0b028a = 2131427978;

    public static int id_7f0b0318 = 2131428120;

    public static int id_7f0b0387 = 2131428231;

    public static int id_7f0b03dd = 2131428317;

    public static int id_7f0b0440 = 2131428416;

    public static int id_7f0b04af = 2131428527;

    public static int id_7f0b0512 = 2131428626;

    public static int id_7f0b05c3 = 2131428803;

    public static int id_7f0b068e = 2131429006;

    public static int id_7f0b071e = 2131429150;

    public static int id_7f0b0787 = 2131429255;

    public static int id_7f0b07ef = 2131429359;

    public static int id_7f0b0842 = 2131429442;

    public static int id_7f0b0886 = 2131429510;

    public static int id_7f0b08e4 = 2131429604;

    public static int id_7f0b093f = 2131429695;

    /**
     * 0x4c = 4 × 16 + 12 = 76, giving 2131427404. With only two significant suffix digits, the
     * value is just 76 above the base.
     */
    public static int id_7f0b004c = 2131427404;

    public static int id_7f0b0106 = 2131427590;

    public static int id_7f0b015c = 2131427676;

    public static int id_7f0b0215 = 2131427861;

    public static int id_7f0b028b = 2131427979;

    public static int id_7f0b0319 = 2131428121;

    public static int id_7f0b0388 = 2131428232;

    public static int id_7f0b03e0 = 2131428320;

    public static int id_7f0b0441 = 2131428417;

    public static int id_7f0b04b0 = 2131428528;

    public static int id_7f0b0513 = 2131428627;

    public static int id_7f0b05c4 = 2131428804;

    public static int id_7f0b068f = 2131429007;

    public static int id_7f0b071f = 2131429151;

    public static int id_7f0b0788 = 2131429256;

    public static int id_7f0b07f0 = 2131429360;

    public static int id_7f0b0843 = 2131429443;

    public static int id_7f0b0887 = 2131429511;

    public static int id_7f0b08e5 = 2131429605;

    public static int id_7f0b0940 = 2131429696;

    public static int id_7f0b004e = 2131427406;

    public static int id_7f0b0107 = 2131427591;

    public static int id_7f0b015d = 2131427677;

    public static int id_7f0b0216 = 2131427862;

    public static int id_7f0b028c = 2131427980;

    public static int id_7f0b031a = 2131428122;

    public static int id_7f0b0389 = 2131428233;

    public static int id_7f0b03e5 = 2131428325;

    public static int id_7f0b0442 = 2131428418;

    public static int id_7f0b04b4 = 2131428532;

    public static int id_7f0b0514 = 2131428628;

    public static int id_7f0b05c9 = 2131428809;

    public static int id_7f0b0690 = 2131429008;

    public static int id_7f0b0720 = 2131429152;

    public static int id_7f0b0789 = 2131429257;

    public static int id_7f0b07f5 = 2131429365;

    public static int id_7f0b0844 = 2131429444;

    public static int id_7f0b0888 = 2131429512;

    public static int id_7f0b08e8 = 2131429608;

    public static int id_7f0b0941 = 2131429697;

    /**
     * 0x52 = 5 × 16 + 2 = 82, so the value is 2131427410, six above id_7f0b004c, as 0x52 − 0x4c =
     * 6.
     */
    public static int id_7f0b0052 = 2131427410;

    public static int id_7f0b0108 = 2131427592;

    public static int id_7f0b015f = 2131427679;

    public static int id_7f0b0217 = 2131427863;

    public static int id_7f0b028f = 2131427983;

    public static int id_7f0b031b = 2131428123;

    public static int id_7f0b0390 = 2131428240;

    public static int id_7f0b03e9 = 2131428329;

    public static int id_7f0b0443 = 2131428419;

    public static int id_7f0b04b6 = 2131428534;

    public static int id_7f0b0515 = 2131428629;

    public static int id_7f0b05cd = 2131428813;

    public static int id_7f0b0691 = 2131429009;

    public static int id_7f0b0723 = 2131429155;

    public static int id_7f0b078a = 2131429258;

    public static int id_7f0b07f9 = 2131429369;

    public static int id_7f0b0845 = 2131429445;

    public static int id_7f0b0889 = 2131429513;

    public static int id_7f0b08e9 = 2131429609;

    public static int id_7f0b0949 = 2131429705;

    /**
     * 0x68 = 6 × 16 + 8 = 104, giving 2131427432.
     */
    public static int id_7f0b0068 = 2131427432;

    public static int id_7f0b010a = 2131427594;

    public static int id_7f0b0163 = 2131427683;

    public static int id_7f0b0219 = 2131427865;

    public static int id_7f0b0290 = 2131427984;

    public static int id_7f0b031c = 2131428124;

    public static int id_7f0b0391 = 2131428241;

    public static int id_7f0b03ea = 2131428330;

    public static int id_7f0b0445 = 2131428421;

    public static int id_7f0b04b7 = 2131428535;

    public static int id_7f0b0516 = 2131428630;

    public static int id_7f0b05ce = 2131428814;

    public static int id_7f0b0692 = 2131429010;

    public static int id_7f0b0724 = 2131429156;

    public static int id_7f0b078d = 2131429261;

    public static int id_7f0b07fa = 2131429370;

    public static int id_7f0b0846 = 2131429446;

    public static int id_7f0b088a = 2131429514;

    public static int id_7f0b08ea = 2131429610;

    /**
     * To find a name from a value, subtract the base and write the rest in hex. 2131429712 −
     * 2131427328 = 2384 = 9 × 256 + 5 × 16 + 0, which is 0x950, this field's suffix.
     */
    public static int id_7f0b0950 = 2131429712;

    public static int id_7f0b006d = 2131427437;

    public static int id_7f0b010c = 2131427596;

    public static int id_7f0b0164 = 2131427684;

    public static int id_7f0b021e = 2131427870;

    public static int id_7f0b0291 = 2131427985;

    public static int id_7f0b0329 = 2131428137;

    public static int id_7f0b0393 = 2131428243;

    public static int id_7f0b03ec = 2131428332;

    public static int id_7f0b0446 = 2131428422;

    public static int id_7f0b04b8 = 2131428536;

    public static int id_7f0b0517 = 2131428631;

    public static int id_7f0b05cf = 2131428815;

    public static int id_7f0b0693 = 2131429011;

    public static int id_7f0b0725 = 2131429157;

    public static int id_7f0b078e = 2131429262;

    public static int id_7f0b07fb = 2131429371;

    public static int id_7f0b0847 = 2131429447;

    public static int id_7f0b088b = 2131429515;

    public static int id_7f0b08ec = 2131429612;

    public static int id_7f0b0951 = 2131429713;

    public static int id_7f0b006e = 2131427438;

    public static int id_7f0b010e = 2131427598;

    public static int id_7f0b0165 = 2131427685;

    public static int id_7f0b0221 = 2131427873;

    public static int id_7f0b0292 = 2131427986;

    public static int id_7f0b032a = 2131428138;

    public static int id_7f0b0399 = 2131428249;

    public static int id_7f0b03ed = 2131428333;

    public static int id_7f0b0447 = 2131428423;

    public static int id_7f0b04b9 = 2131428537;

    public static int id_7f0b0518 = 2131428632;

    public static int id_7f0b05d0 = 2131428816;

    public static int id_7f0b0694 = 2131429012;

    public static int id_7f0b0726 = 2131429158;

    public static int id_7f0b078f = 2131429263;

    public static int id_7f0b07fd = 2131429373;

    public static int id_7f0b0848 = 2131429448;

    public static int id_7f0b088c = 2131429516;

    public static int id_7f0b08ed = 2131429613;

    public static int id_7f0b0957 = 2131429719;

    public static int id_7f0b006f = 2131427439;

    public static int id_7f0b010f = 2131427599;

    public static int id_7f0b0166 = 2131427686;

    public static int id_7f0b0227 = 2131427879;

    public static int id_7f0b0298 = 2131427992;

    public static int id_7f0b032b = 2131428139;

    public static int id_7f0b039a = 2131428250;

    public static int id_7f0b03ee = 2131428334;

    public static int id_7f0b0449 = 2131428425;

    public static int id_7f0b04ba = 2131428538;

    public static int id_7f0b0519 = 2131428633;

    public static int id_7f0b05d9 = 2131428825;

    public static int id_7f0b0695 = 2131429013;

    public static int id_7f0b072c = 2131429164;

    public static int id_7f0b0792 = 2131429266;

    public static int id_7f0b0803 = 2131429379;

    public static int id_7f0b0849 = 2131429449;

    public static int id_7f0b088d = 2131429517;

    public static int id_7f0b08f1 = 2131429617;

    public static int id_7f0b0958 = 2131429720;

    public static int id_7f0b0070 = 2131427440;

    public static int id_7f0b0110 = 2131427600;

    /**
     * 0x1ca = 256 + 12 × 16 + 10 = 458, giving 2131427786. That is exactly 256 above id_7f0b00ca,
     * because the two suffixes differ only in the digit worth 256.
     */
    public static int id_7f0b01ca = 2131427786;

    public static int id_7f0b0229 = 2131427881;

    public static int id_7f0b0299 = 2131427993;

    public static int id_7f0b032c = 2131428140;

    public static int id_7f0b039b = 2131428251;

    public static int id_7f0b03ef = 2131428335;

    public static int id_7f0b044a = 2131428426;

    public static int id_7f0b04bb = 2131428539;

    public static int id_7f0b051a = 2131428634;

    public static int id_7f0b05db = 2131428827;

    public static int id_7f0b0696 = 2131429014;

    public static int id_7f0b072f = 2131429167;

    public static int id_7f0b0794 = 2131429268;

    public static int id_7f0b0804 = 2131429380;

    public static int id_7f0b084a = 2131429450;

    public static int id_7f0b088e = 2131429518;

    public static int id_7f0b08f2 = 2131429618;

    public static int id_7f0b0959 = 2131429721;

    public static int id_7f0b0071 = 2131427441;

    public static int id_7f0b0111 = 2131427601;

    public static int id_7f0b01cb = 2131427787;

    public static int id_7f0b022a = 2131427882;

    public static int id_7f0b029a = 2131427994;

    public static int id_7f0b032d = 2131428141;

    public static int id_7f0b039c = 2131428252;

    public static int id_7f0b03f0 = 2131428336;

    public static int id_7f0b044b = 2131428427;

    public static int id_7f0b04bc = 2131428540;

    public static int id_7f0b051c = 2131428636;

    public static int id_7f0b05dd = 2131428829;

    public static int id_7f0b0697 = 2131429015;

    public static int id_7f0b0736 = 2131429174;

    public static int id_7f0b079b = 2131429275;

    /**
     * 0x807 = 8 × 256 + 7 = 2055, so the value is 2131429383. The zero in the middle of the suffix
     * contributes nothing.
     */
    public static int id_7f0b0807 = 2131429383;

    /**
     * 0x88f = 8 × 256 + 8 × 16 + 15 = 2191, giving 2131429519.
     */
    public static int id_7f0b088f = 2131429519;

    public static int id_7f0b08f3 = 2131429619;

    public static int id_7f0b095a = 2131429722;

    public static int id_7f0b0072 = 2131427442;

    public static int id_7f0b0112 = 2131427602;

    public static int id_7f0b01cc = 2131427788;

    public static int id_7f0b022b = 2131427883;

    public static int id_7f0b029b = 2131427995;

    public static int id_7f0b032e = 2131428142;

    public static int id_7f0b039d = 2131428253;

    public static int id_7f0b03f1 = 2131428337;

    public static int id_7f0b044c = 2131428428;

    public static int id_7f0b04bd = 2131428541;

    public static int id_7f0b051d = 2131428637;

    public static int id_7f0b05df = 2131428831;

    public static int id_7f0b0698 = 2131429016;

    public static int id_7f0b0737 = 2131429175;

    /**
     * 0x7b2 = 7 × 256 + 11 × 16 + 2 = 1970, so the value is 2131429298.
     */
    public static int id_7f0b07b2 = 2131429298;

    public static int id_7f0b0808 = 2131429384;

    public static int id_7f0b084b = 2131429451;

    public static int id_7f0b0890 = 2131429520;

    public static int id_7f0b08f4 = 2131429620;

    public static int id_7f0b095b = 2131429723;

    public static int id_7f0b0073 = 2131427443;

    public static int id_7f0b0113 = 2131427603;

    public static int id_7f0b01cd = 2131427789;

    public static int id_7f0b0230 = 2131427888;

    public static int id_7f0b029c = 2131427996;

    public static int id_7f0b0334 = 2131428148;

    public static int id_7f0b039e = 2131428254;

    public static int id_7f0b03f4 = 2131428340;

    public static int id_7f0b0457 = 2131428439;

    public static int id_7f0b04c0 = 2131428544;

    public static int id_7f0b051e = 2131428638;

    public static int id_7f0b05e1 = 2131428833;

    public static int id_7f0b0699 = 2131429017;

    public static int id_7f0b0738 = 2131429176;

    public static int id_7f0b07b4 = 2131429300;

    public static int id_7f0b0809 = 2131429385;

    public static int id_7f0b084c = 2131429452;

    public static int id_7f0b0892 = 2131429522;

    public static int id_7f0b08f5 = 2131429621;

    public static int id_7f0b095c = 2131429724;

    public static int id_7f0b007a = 2131427450;

    public static int id_7f0b0114 = 2131427604;

    public static int id_7f0b01cf = 2131427791;

    public static int id_7f0b0232 = 2131427890;

    public static int id_7f0b02a1 = 2131428001;

    public static int id_7f0b0335 = 2131428149;

    public static int id_7f0b03a0 = 2131428256;

    public static int id_7f0b03f6 = 2131428342;

    public static int id_7f0b045b = 2131428443;

    public static int id_7f0b04c3 = 2131428547;

    public static int id_7f0b051f = 2131428639;

    public static int id_7f0b05e2 = 2131428834;

    public static int id_7f0b069a = 2131429018;

    public static int id_7f0b0739 = 2131429177;

    public static int id_7f0b07b6 = 2131429302;

    public static int id_7f0b080a = 2131429386;

    public static int id_7f0b084d = 2131429453;

    public static int id_7f0b0893 = 2131429523;

    public static int id_7f0b08f6 = 2131429622;

    public static int id_7f0b095d = 2131429725;

    public static int id_7f0b008a = 2131427466;

    public static int id_7f0b0115 = 2131427605;

    public static int id_7f0b01d2 = 2131427794;

    public static int id_7f0b0234 = 2131427892;

    public static int id_7f0b02a2 = 2131428002;

    public static int id_7f0b033c = 2131428156;

    public static int id_7f0b03a1 = 2131428257;

    public static int id_7f0b03fb = 2131428347;

    public static int id_7f0b045c = 2131428444;

    public static int id_7f0b04c4 = 2131428548;

    public static int id_7f0b0523 = 2131428643;

    /**
     * 0x63f = 6 × 256 + 3 × 16 + 15 = 1599, giving 2131428927. The next suffix, 0x640, belongs to
     * id_7f0b0640.
     */
    public static int id_7f0b063f = 2131428927;

    public static int id_7f0b069b = 2131429019;

    public static int id_7f0b073a = 2131429178;

    public static int id_7f0b07b7 = 2131429303;

    public static int id_7f0b080b = 2131429387;

    public static int id_7f0b084e = 2131429454;

    public static int id_7f0b0894 = 2131429524;

    public static int id_7f0b08f7 = 2131429623;

    public static int id_7f0b095e = 2131429726;

    public static int id_7f0b008d = 2131427469;

    public static int id_7f0b0116 = 2131427606;

    public static int id_7f0b01d3 = 2131427795;

    public static int id_7f0b0235 = 2131427893;

    public static int id_7f0b02a3 = 2131428003;

    public static int id_7f0b0342 = 2131428162;

    public static int id_7f0b03a4 = 2131428260;

    public static int id_7f0b03ff = 2131428351;

    public static int id_7f0b045e = 2131428446;

    public static int id_7f0b04c5 = 2131428549;

    public static int id_7f0b0525 = 2131428645;

    /**
     * 0x640 = 1600, giving 2131428928, one above id_7f0b063f. The hex digits f and 0 roll over
     * while the int simply steps by one.
     */
    public static int id_7f0b0640 = 2131428928;

    public static int id_7f0b069c = 2131429020;

    public static int id_7f0b0740 = 2131429184;

    public static int id_7f0b07bf = 2131429311;

    public static int id_7f0b0813 = 2131429395;

    public static int id_7f0b084f = 2131429455;

    public static int id_7f0b0895 = 2131429525;

    public static int id_7f0b08fa = 2131429626;

    public static int id_7f0b0962 = 2131429730;

    public static int id_7f0b008e = 2131427470;

    public static int id_7f0b0117 = 2131427607;

    public static int id_7f0b01d4 = 2131427796;

    public static int id_7f0b0237 = 2131427895;

    /**
     * 0x2ae = 2 × 256 + 10 × 16 + 14 = 686, so the value is 2131428014.
     */
    public static int id_7f0b02ae = 2131428014;

    public static int id_7f0b0343 = 2131428163;

    public static int id_7f0b03a6 = 2131428262;

    public static int id_7f0b0400 = 2131428352;

    public static int id_7f0b0462 = 2131428450;

    public static int id_7f0b04c6 = 2131428550;

    public static int id_7f0b0529 = 2131428649;

    public static int id_7f0b0641 = 2131428929;

    public static int id_7f0b069d = 2131429021;

    public static int id_7f0b0743 = 2131429187;

    public static int id_7f0b07c4 = 2131429316;

    public static int id_7f0b0814 = 2131429396;

    public static int id_7f0b0850 = 2131429456;

    public static int id_7f0b0896 = 2131429526;

    public static int id_7f0b08fd = 2131429629;

    public static int id_7f0b0963 = 2131429731;

    public static int id_7f0b008f = 2131427471;

    public static int id_7f0b0118 = 2131427608;

    public static int id_7f0b01d5 = 2131427797;

    public static int id_7f0b0239 = 2131427897;

    public static int id_7f0b02af = 2131428015;

    public static int id_7f0b0344 = 2131428164;

    public static int id_7f0b03a7 = 2131428263;

    public static int id_7f0b0401 = 2131428353;

    public static int id_7f0b0463 = 2131428451;

    public static int id_7f0b04c7 = 2131428551;

    public static int id_7f0b052d = 2131428653;

    public static int id_7f0b0642 = 2131428930;

    public static int id_7f0b069f = 2131429023;

    public static int id_7f0b0744 = 2131429188;

    public static int id_7f0b07c5 = 2131429317;

    public static int id_7f0b0817 = 2131429399;

    public static int id_7f0b0851 = 2131429457;

    public static int id_7f0b0897 = 2131429527;

    public static int id_7f0b08fe = 2131429630;

    public static int id_7f0b0967 = 2131429735;

    public static int id_7f0b0090 = 2131427472;

    public static int id_7f0b0119 = 2131427609;

    public static int id_7f0b01d6 = 2131427798;

    public static int id_7f0b023a = 2131427898;

    public static int id_7f0b02b6 = 2131428022;

    public static int id_7f0b0346 = 2131428166;

    public static int id_7f0b03a8 = 2131428264;

    public static int id_7f0b0402 = 2131428354;

    public static int id_7f0b0465 = 2131428453;

    public static int id_7f0b04c8 = 2131428552;

    public static int id_7f0b052e = 2131428654;

    public static int id_7f0b064a = 2131428938;

    public static int id_7f0b06a2 = 2131429026;

    public static int id_7f0b0745 = 2131429189;

    public static int id_7f0b07c6 = 2131429318;

    public static int id_7f0b0818 = 2131429400;

    public static int id_7f0b0852 = 2131429458;

    public static int id_7f0b0898 = 2131429528;

    public static int id_7f0b0901 = 2131429633;

    public static int id_7f0b096f = 2131429743;

    public static int id_7f0b0091 = 2131427473;

    public static int id_7f0b011a = 2131427610;

    public static int id_7f0b01d7 = 2131427799;

    public static int id_7f0b023b = 2131427899;

    /**
     * 0x2c2 = 2 × 256 + 12 × 16 + 2 = 706, giving 2131428034, twenty above id_7f0b02ae, as 0x2c2 −
     * 0x2ae = 0x14 = 20.
     */
    public static int id_7f0b02c2 = 2131428034;

    public static int id_7f0b0348 = 2131428168;

    public static int id_7f0b03a9 = 2131428265;

    public static int id_7f0b0403 = 2131428355;

    public static int id_7f0b0466 = 2131428454;

    public static int id_7f0b04c9 = 2131428553;

    public static int id_7f0b052f = 2131428655;

    public static int id_7f0b064b = 2131428939;

    public static int id_7f0b06a3 = 2131429027;

    public static int id_7f0b0746 = 2131429190;

    public static int id_7f0b07c7 = 2131429319;

    public static int id_7f0b0819 = 2131429401;

    public static int id_7f0b0853 = 2131429459;

    public static int id_7f0b0899 = 2131429529;

    public static int id_7f0b0902 = 2131429634;

    public static int id_7f0b0970 = 2131429744;

    public static int id_7f0b0093 = 2131427475;

    public static int id_7f0b011b = 2131427611;

    public static int id_7f0b01d9 = 2131427801;

    public static int id_7f0b023c = 2131427900;

    public static int id_7f0b02c9 = 2131428041;

    public static int id_7f0b034a = 2131428170;

    public static int id_7f0b03aa = 2131428266;

    public static int id_7f0b0404 = 2131428356;

    public static int id_7f0b0467 = 2131428455;

    public static int id_7f0b04ca = 2131428554;

    public static int id_7f0b0530 = 2131428656;

    public static int id_7f0b064c = 2131428940;

    /**
     * 0x6bb = 6 × 256 + 11 × 16 + 11 = 1723, so the value is 2131429051.
     */
    public static int id_7f0b06bb = 2131429051;

    public static int id_7f0b0749 = 2131429193;

    public static int id_7f0b07c8 = 2131429320;

    public static int id_7f0b081a = 2131429402;

    public static int id_7f0b0855 = 2131429461;

    public static int id_7f0b089a = 2131429530;

    public static int id_7f0b0903 = 2131429635;

    public static int id_7f0b0971 = 2131429745;

    public static int id_7f0b0094 = 2131427476;

    public static int id_7f0b011c = 2131427612;

    public static int id_7f0b01dd = 2131427805;

    public static int id_7f0b023d = 2131427901;

    public static int id_7f0b02ca = 2131428042;

    public static int id_7f0b034b = 2131428171;

    public static int id_7f0b03ab = 2131428267;

    public static int id_7f0b0405 = 2131428357;

    public static int id_7f0b0468 = 2131428456;

    public static int id_7f0b04cf = 2131428559;

    public static int id_7f0b0531 = 2131428657;

    public static int id_7f0b064e = 2131428942;

    public static int id_7f0b06c7 = 2131429063;

    public static int id_7f0b074a = 2131429194;

    public static int id_7f0b07c9 = 2131429321;

    public static int id_7f0b081b = 2131429403;

    public static int id_7f0b0856 = 2131429462;

    public static int id_7f0b089e = 2131429534;

    public static int id_7f0b0904 = 2131429636;

    public static int id_7f0b0972 = 2131429746;

    public static int id_7f0b0095 = 2131427477;

    public static int id_7f0b011d = 2131427613;

    /**
     * 0x1e7 = 256 + 14 × 16 + 7 = 487, giving 2131427815.
     */
    public static int id_7f0b01e7 = 2131427815;

    public static int id_7f0b0246 = 2131427910;

    public static int id_7f0b02cc = 2131428044;

    public static int id_7f0b034c = 2131428172;

    public static int id_7f0b03ac = 2131428268;

    public static int id_7f0b0406 = 2131428358;

    public static int id_7f0b046a = 2131428458;

    public static int id_7f0b04d0 = 2131428560;

    public static int id_7f0b0536 = 2131428662;

    public static int id_7f0b0650 = 2131428944;

    public static int id_7f0b06c8 = 2131429064;

    public static int id_7f0b074b = 2131429195;

    public static int id_7f0b07ca = 2131429322;

    public static int id_7f0b081c = 2131429404;

    public static int id_7f0b0857 = 2131429463;

    public static int id_7f0b08a3 = 2131429539;

    public static int id_7f0b090d = 2131429645;

    public static int id_7f0b0973 = 2131429747;

    public static int id_7f0b0096 = 2131427478;

    public static int id_7f0b011e = 2131427614;

    public static int id_7f0b01e8 = 2131427816;

    public static int id_7f0b0247 = 2131427911;

    public static int id_7f0b02cf = 2131428047;

    public static int id_7f0b0351 = 2131428177;

    public static int id_7f0b03ae = 2131428270;

    public static int id_7f0b0407 = 2131428359;

    public static int id_7f0b046d = 2131428461;

    public static int id_7f0b04d1 = 2131428561;

    public static int id_7f0b053f = 2131428671;

    public static int id_7f0b0651 = 2131428945;

    public static int id_7f0b06cc = 2131429068;

    public static int id_7f0b074c = 2131429196;

    public static int id_7f0b07cd = 2131429325;

    public static int id_7f0b081d = 2131429405;

    public static int id_7f0b0858 = 2131429464;

    public static int id_7f0b08a4 = 2131429540;

    public static int id_7f0b090f = 2131429647;

    public static int id_7f0b0974 = 2131429748;

    /**
     * 0xac = 10 × 16 + 12 = 172, so the value is 2131427500. The next suffix, 0xad, belongs to
     * id_7f0b00ad, which holds 2131427501.
     */
    public static int id_7f0b00ac = 2131427500;

    public static int id_7f0b011f = 2131427615;

    public static int id_7f0b01ea = 2131427818;

    public static int id_7f0b0248 = 2131427912;

    public static int id_7f0b02d1 = 2131428049;

    public static int id_7f0b0352 = 2131428178;

    public static int id_7f0b03b8 = 2131428280;

    public static int id_7f0b0408 = 2131428360;

    public static int id_7f0b046e = 2131428462;

    public static int id_7f0b04d2 = 2131428562;

    public static int id_7f0b0540 = 2131428672;

    public static int id_7f0b0656 = 2131428950;

    public static int id_7f0b06cd = 2131429069;

    public static int id_7f0b074d = 2131429197;

    public static int id_7f0b07ce = 2131429326;

    public static int id_7f0b081e = 2131429406;

    public static int id_7f0b0859 = 2131429465;

    public static int id_7f0b08a5 = 2131429541;

    public static int id_7f0b0910 = 2131429648;

    public static int id_7f0b0975 = 2131429749;

    /**
     * 0xad = 173, giving 2131427501, one above id_7f0b00ac.
     */
    public static int id_7f0b00ad = 2131427501;

    public static int id_7f0b0120 = 2131427616;

    public static int id_7f0b01ee = 2131427822;

    public static int id_7f0b0249 = 2131427913;

    public static int id_7f0b02e0 = 2131428064;

    public static int id_7f0b0353 = 2131428179;

    public static int id_7f0b03b9 = 2131428281;

    public static int id_7f0b0409 = 2131428361;

    public static int id_7f0b046f = 2131428463;

    public static int id_7f0b04d3 = 2131428563;

    /**
     * 0x55d = 5 × 256 + 5 × 16 + 13 = 1373, so the value is 2131428701.
     */
    public static int id_7f0b055d = 2131428701;

    public static int id_7f0b0657 = 2131428951;

    public static int id_7f0b06ce = 2131429070;

    public static int id_7f0b0758 = 2131429208;

    public static int id_7f0b07cf = 2131429327;

    public static int id_7f0b081f = 2131429407;

    public static int id_7f0b085a = 2131429466;

    public static int id_7f0b08a6 = 2131429542;

    public static int id_7f0b0911 = 2131429649;

    public static int id_7f0b0976 = 2131429750;

    public static int id_7f0b00bd = 2131427517;

    public static int id_7f0b0122 = 2131427618;

    public static int id_7f0b01ef = 2131427823;

    public static int id_7f0b024e = 2131427918;

    public static int id_7f0b02e1 = 2131428065;

    public static int id_7f0b0356 = 2131428182;

    public static int id_7f0b03ba = 2131428282;

    public static int id_7f0b040b = 2131428363;

    public static int id_7f0b0474 = 2131428468;

    public static int id_7f0b04d4 = 2131428564;

    public static int id_7f0b055f = 2131428703;

    public static int id_7f0b0658 = 2131428952;

    public static int id_7f0b06cf = 2131429071;

    public static int id_7f0b0759 = 2131429209;

    public static int id_7f0b07d0 = 2131429328;

    public static int id_7f0b0820 = 2131429408;

    public static int id_7f0b085b = 2131429467;

    public static int id_7f0b08a7 = 2131429543;

    public static int id_7f0b0912 = 2131429650;

    public static int id_7f0b0977 = 2131429751;

    public static int id_7f0b00be = 2131427518;

    public static int id_7f0b0123 = 2131427619;

    public static int id_7f0b01f1 = 2131427825;

    public static int id_7f0b024f = 2131427919;

    public static int id_7f0b02e2 = 2131428066;

    public static int id_7f0b0357 = 2131428183;

    public static int id_7f0b03bb = 2131428283;

    public static int id_7f0b040c = 2131428364;

    public static int id_7f0b0478 = 2131428472;

    public static int id_7f0b04d5 = 2131428565;

    /**
     * 0x570 = 5 × 256 + 7 × 16 = 1392, giving 2131428720. The next suffix, 0x571, belongs to
     * id_7f0b0571, which holds 2131428721.
     */
    public static int id_7f0b0570 = 2131428720;

    public static int id_7f0b0659 = 2131428953;

    public static int id_7f0b06d0 = 2131429072;

    public static int id_7f0b075b = 2131429211;

    public static int id_7f0b07d1 = 2131429329;

    public static int id_7f0b0821 = 2131429409;

    public static int id_7f0b085c = 2131429468;

    public static int id_7f0b08a8 = 2131429544;

    public static int id_7f0b0913 = 2131429651;

    /**
     * 0x97b = 9 × 256 + 7 × 16 + 11 = 2427, so the value is 2131427328 + 2427 = 2131429755. The
     * class closes after this field, with no static block or method that could change any value
     * during initialization.
     */
    public static int id_7f0b097b = 2131429755;

}
