package com.google.android.material;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int a = 2130772023;
        public static int b = 2130772024;
        public static int c = 2130772025;
        public static int d = 2130772026;
    }

    public static final class animator {
        private animator() {}

        public static int a = 2130837543;
        public static int b = 2130837544;
        public static int c = 2130837545;
        public static int d = 2130837546;
        public static int e = 2130837548;
        public static int f = 2130837549;
        public static int g = 2130837550;
        public static int h = 2130837551;
    }

    public static final class attr {
        private attr() {}

        public static int A = 2130969270;
        public static int A0 = 2130970108;
        public static int B = 2130969278;
        public static int B0 = 2130970109;
        public static int C = 2130969346;
        public static int C0 = 2130970138;
        public static int D = 2130969391;
        public static int D0 = 2130970180;
        public static int E = 2130969392;
        public static int E0 = 2130970200;
        public static int F = 2130969409;
        public static int F0 = 2130970227;
        public static int G = 2130969608;
        public static int G0 = 2130970242;
        public static int H = 2130969614;
        public static int H0 = 2130970261;
        public static int I = 2130969617;
        public static int I0 = 2130970327;
        public static int J = 2130969618;
        public static int J0 = 2130970362;
        public static int K = 2130969622;
        public static int K0 = 2130970427;
        public static int L = 2130969632;
        public static int M = 2130969633;
        public static int N = 2130969640;
        public static int O = 2130969643;
        public static int P = 2130969653;
        public static int Q = 2130969660;
        public static int R = 2130969661;
        public static int S = 2130969662;
        public static int T = 2130969690;
        public static int U = 2130969703;
        public static int V = 2130969704;
        public static int W = 2130969707;
        public static int X = 2130969708;
        public static int Y = 2130969710;
        public static int Z = 2130969712;
        public static int a = 2130968646;
        public static int a0 = 2130969713;
        public static int b = 2130968688;
        public static int b0 = 2130969714;
        public static int c = 2130968738;
        public static int c0 = 2130969718;
        public static int d = 2130968739;
        public static int d0 = 2130969719;
        public static int e = 2130968741;
        public static int e0 = 2130969720;
        public static int f = 2130968832;
        public static int f0 = 2130969722;
        public static int g = 2130968836;
        public static int g0 = 2130969723;
        public static int h = 2130968887;
        public static int h0 = 2130969726;
        public static int i = 2130968888;
        public static int i0 = 2130969736;
        public static int j = 2130968892;
        public static int j0 = 2130969742;
        public static int k = 2130968893;
        public static int k0 = 2130969761;
        public static int l = 2130968900;
        public static int l0 = 2130969878;
        public static int m = 2130968903;
        public static int m0 = 2130969984;
        public static int n = 2130968905;
        public static int n0 = 2130969995;
        public static int o = 2130968919;
        public static int o0 = 2130970044;
        public static int p = 2130968921;
        public static int p0 = 2130970055;
        public static int q = 2130968922;
        public static int q0 = 2130970056;
        public static int r = 2130968926;
        public static int r0 = 2130970058;
        public static int s = 2130968928;
        public static int s0 = 2130970059;
        public static int t = 2130968931;
        public static int t0 = 2130970097;
        public static int u = 2130969010;
        public static int u0 = 2130970098;
        public static int v = 2130969102;
        public static int v0 = 2130970103;
        public static int w = 2130969108;
        public static int w0 = 2130970104;
        public static int x = 2130969109;
        public static int x0 = 2130970105;
        public static int y = 2130969110;
        public static int y0 = 2130970106;
        public static int z = 2130969117;
        public static int z0 = 2130970107;
    }

    public static final class bool {
        private bool() {}

        public static int a = 2131034122;
    }

    public static final class color {
        private color() {}

        public static int A = 2131100988;
        public static int B = 2131100989;
        public static int C = 2131100990;
        public static int D = 2131100991;
        public static int E = 2131100992;
        public static int F = 2131100993;
        public static int G = 2131100994;
        public static int H = 2131100995;
        public static int I = 2131100996;
        public static int J = 2131100997;
        public static int K = 2131100998;
        public static int L = 2131100999;
        public static int M = 2131101000;
        public static int N = 2131101001;
        public static int O = 2131101002;
        public static int P = 2131101003;
        public static int Q = 2131101004;
        public static int R = 2131101009;
        public static int S = 2131101010;
        public static int T = 2131101011;
        public static int U = 2131101012;
        public static int V = 2131101013;
        public static int W = 2131101014;
        public static int X = 2131101018;
        public static int Y = 2131101052;
        public static int Z = 2131101079;
        public static int a = 2131099901;
        public static int a0 = 2131101080;
        public static int b = 2131100959;
        public static int b0 = 2131101083;
        public static int c = 2131100960;
        public static int d = 2131100961;
        public static int e = 2131100962;
        public static int f = 2131100963;
        public static int g = 2131100964;
        public static int h = 2131100965;
        public static int i = 2131100966;
        public static int j = 2131100967;
        public static int k = 2131100968;
        public static int l = 2131100969;
        public static int m = 2131100970;
        public static int n = 2131100971;
        public static int o = 2131100972;
        public static int p = 2131100973;
        public static int q = 2131100974;
        public static int r = 2131100975;
        public static int s = 2131100976;
        public static int t = 2131100977;
        public static int u = 2131100978;
        public static int v = 2131100979;
        public static int w = 2131100980;
        public static int x = 2131100981;
        public static int y = 2131100984;
        public static int z = 2131100985;
    }

    public static final class dimen {
        private dimen() {}

        public static int A = 2131165529;
        public static int A0 = 2131166289;
        public static int B = 2131165545;
        public static int B0 = 2131166293;
        public static int C = 2131165552;
        public static int C0 = 2131166294;
        public static int D = 2131165581;
        public static int D0 = 2131166295;
        public static int E = 2131165583;
        public static int E0 = 2131166306;
        public static int F = 2131165585;
        public static int F0 = 2131166307;
        public static int G = 2131165586;
        public static int G0 = 2131166308;
        public static int H = 2131165820;
        public static int H0 = 2131166309;
        public static int I = 2131166033;
        public static int I0 = 2131166310;
        public static int J = 2131166040;
        public static int J0 = 2131166311;
        public static int K = 2131166043;
        public static int K0 = 2131166332;
        public static int L = 2131166081;
        public static int L0 = 2131166334;
        public static int M = 2131166082;
        public static int M0 = 2131166355;
        public static int N = 2131166089;
        public static int N0 = 2131166356;
        public static int O = 2131166097;
        public static int O0 = 2131166357;
        public static int P = 2131166098;
        public static int P0 = 2131166366;
        public static int Q = 2131166100;
        public static int Q0 = 2131166367;
        public static int R = 2131166105;
        public static int R0 = 2131166368;
        public static int S = 2131166106;
        public static int S0 = 2131166379;
        public static int T = 2131166107;
        public static int T0 = 2131166400;
        public static int U = 2131166108;
        public static int U0 = 2131166402;
        public static int V = 2131166109;
        public static int V0 = 2131166406;
        public static int W = 2131166110;
        public static int W0 = 2131166407;
        public static int X = 2131166207;
        public static int X0 = 2131166408;
        public static int Y = 2131166208;
        public static int Y0 = 2131166409;
        public static int Z = 2131166209;
        public static int Z0 = 2131166410;
        public static int a = 2131165335;
        public static int a0 = 2131166215;
        public static int a1 = 2131166411;
        public static int b = 2131165336;
        public static int b0 = 2131166218;
        public static int b1 = 2131166413;
        public static int c = 2131165337;
        public static int c0 = 2131166223;
        public static int c1 = 2131166419;
        public static int d = 2131165338;
        public static int d0 = 2131166224;
        public static int d1 = 2131166426;
        public static int e = 2131165339;
        public static int e0 = 2131166225;
        public static int e1 = 2131166427;
        public static int f = 2131165344;
        public static int f0 = 2131166226;
        public static int f1 = 2131166428;
        public static int g = 2131165345;
        public static int g0 = 2131166227;
        public static int g1 = 2131166429;
        public static int h = 2131165347;
        public static int h0 = 2131166228;
        public static int h1 = 2131166434;
        public static int i = 2131165349;
        public static int i0 = 2131166229;
        public static int i1 = 2131166439;
        public static int j = 2131165352;
        public static int j0 = 2131166230;
        public static int k = 2131165356;
        public static int k0 = 2131166231;
        public static int l = 2131165357;
        public static int l0 = 2131166232;
        public static int m = 2131165362;
        public static int m0 = 2131166237;
        public static int n = 2131165368;
        public static int n0 = 2131166238;
        public static int o = 2131165377;
        public static int o0 = 2131166240;
        public static int p = 2131165378;
        public static int p0 = 2131166241;
        public static int q = 2131165381;
        public static int q0 = 2131166242;
        public static int r = 2131165383;
        public static int r0 = 2131166243;
        public static int s = 2131165384;
        public static int s0 = 2131166245;
        public static int t = 2131165514;
        public static int t0 = 2131166246;
        public static int u = 2131165515;
        public static int u0 = 2131166248;
        public static int v = 2131165518;
        public static int v0 = 2131166250;
        public static int w = 2131165519;
        public static int w0 = 2131166251;
        public static int x = 2131165520;
        public static int x0 = 2131166254;
        public static int y = 2131165523;
        public static int y0 = 2131166286;
        public static int z = 2131165527;
        public static int z0 = 2131166287;
    }

    public static final class drawable {
        private drawable() {}

        public static int a = 2131231258;
        public static int b = 2131231359;
        public static int c = 2131231670;
        public static int d = 2131231812;
        public static int e = 2131232287;
        public static int f = 2131232289;
        public static int g = 2131232360;
        public static int h = 2131232361;
        public static int i = 2131232362;
        public static int j = 2131232372;
        public static int k = 2131232375;
        public static int l = 2131232381;
        public static int m = 2131232408;
    }

    public static final class id {
        private id() {}

        public static int A = 2131428600;
        public static int B = 2131428601;
        public static int C = 2131428602;
        public static int D = 2131428663;
        public static int E = 2131428665;
        public static int F = 2131428666;
        public static int G = 2131428667;
        public static int H = 2131428668;
        public static int I = 2131428674;
        public static int J = 2131428675;
        public static int K = 2131428676;
        public static int L = 2131428677;
        public static int M = 2131428678;
        public static int N = 2131428681;
        public static int O = 2131428682;
        public static int P = 2131428683;
        public static int Q = 2131428684;
        public static int R = 2131428685;
        public static int S = 2131428691;
        public static int T = 2131428693;
        public static int U = 2131428694;
        public static int V = 2131428695;
        public static int W = 2131428696;
        public static int X = 2131428697;
        public static int Y = 2131428698;
        public static int Z = 2131428706;
        public static int a = 2131427641;
        public static int a0 = 2131428707;
        public static int b = 2131427673;
        public static int b0 = 2131428708;
        public static int c = 2131427675;
        public static int c0 = 2131428709;
        public static int d = 2131427790;
        public static int d0 = 2131428710;
        public static int e = 2131427811;
        public static int e0 = 2131428711;
        public static int f = 2131427874;
        public static int f0 = 2131428712;
        public static int g = 2131427876;
        public static int g0 = 2131428713;
        public static int h = 2131427877;
        public static int h0 = 2131428715;
        public static int i = 2131428079;
        public static int i0 = 2131428948;
        public static int j = 2131428104;
        public static int j0 = 2131429073;
        public static int k = 2131428275;
        public static int k0 = 2131429121;
        public static int l = 2131428545;
        public static int l0 = 2131429169;
        public static int m = 2131428585;
        public static int m0 = 2131429170;
        public static int n = 2131428586;
        public static int n0 = 2131429362;
        public static int o = 2131428587;
        public static int o0 = 2131429363;
        public static int p = 2131428588;
        public static int p0 = 2131429501;
        public static int q = 2131428589;
        public static int q0 = 2131429502;
        public static int r = 2131428590;
        public static int r0 = 2131429503;
        public static int s = 2131428591;
        public static int s0 = 2131429504;
        public static int t = 2131428592;
        public static int t0 = 2131429505;
        public static int u = 2131428593;
        public static int u0 = 2131429506;
        public static int v = 2131428594;
        public static int v0 = 2131429557;
        public static int w = 2131428595;
        public static int w0 = 2131429641;
        public static int x = 2131428596;
        public static int x0 = 2131429685;
        public static int y = 2131428597;
        public static int z = 2131428599;
    }

    public static final class integer {
        private integer() {}

        public static int a = 2131492866;
        public static int b = 2131492915;
        public static int c = 2131492927;
    }

    public static final class interpolator {
        private interpolator() {}
    }

    public static final class layout {
        private layout() {}

        public static int A = 2131624356;
        public static int B = 2131624358;
        public static int C = 2131624361;
        public static int D = 2131624362;
        public static int E = 2131624363;
        public static int F = 2131624364;
        public static int G = 2131624365;
        public static int H = 2131624367;
        public static int I = 2131624368;
        public static int J = 2131624374;
        public static int K = 2131624375;
        public static int a = 2131624052;
        public static int b = 2131624053;
        public static int c = 2131624054;
        public static int d = 2131624055;
        public static int e = 2131624056;
        public static int f = 2131624057;
        public static int g = 2131624059;
        public static int h = 2131624061;
        public static int i = 2131624062;
        public static int j = 2131624064;
        public static int k = 2131624065;
        public static int l = 2131624066;
        public static int m = 2131624312;
        public static int n = 2131624313;
        public static int o = 2131624314;
        public static int p = 2131624316;
        public static int q = 2131624327;
        public static int r = 2131624328;
        public static int s = 2131624329;
        public static int t = 2131624331;
        public static int u = 2131624332;
        public static int v = 2131624333;
        public static int w = 2131624334;
        public static int x = 2131624352;
        public static int y = 2131624353;
        public static int z = 2131624354;
    }

    public static final class plurals {
        private plurals() {}

        public static int a = 2131951620;
    }

    public static final class string {
        private string() {}

        public static int A = 2132083454;
        public static int B = 2132083455;
        public static int C = 2132083456;
        public static int D = 2132083459;
        public static int E = 2132083460;
        public static int F = 2132083570;
        public static int G = 2132083571;
        public static int H = 2132083572;
        public static int I = 2132083573;
        public static int J = 2132083583;
        public static int K = 2132083584;
        public static int L = 2132083585;
        public static int M = 2132083586;
        public static int N = 2132083587;
        public static int O = 2132083588;
        public static int P = 2132083591;
        public static int Q = 2132083592;
        public static int R = 2132083593;
        public static int S = 2132083596;
        public static int T = 2132083597;
        public static int U = 2132083598;
        public static int V = 2132083599;
        public static int W = 2132083600;
        public static int X = 2132083601;
        public static int Y = 2132083602;
        public static int Z = 2132083603;
        public static int a = 2132082788;
        public static int a0 = 2132083604;
        public static int b = 2132082790;
        public static int b0 = 2132083605;
        public static int c = 2132082792;
        public static int c0 = 2132083606;
        public static int d = 2132082795;
        public static int d0 = 2132083607;
        public static int e = 2132082796;
        public static int e0 = 2132083608;
        public static int f = 2132082797;
        public static int f0 = 2132083609;
        public static int g = 2132082915;
        public static int g0 = 2132083610;
        public static int h = 2132082916;
        public static int h0 = 2132083611;
        public static int i = 2132082917;
        public static int i0 = 2132083612;
        public static int j = 2132082938;
        public static int j0 = 2132083613;
        public static int k = 2132083145;
        public static int k0 = 2132083614;
        public static int l = 2132083156;
        public static int l0 = 2132083615;
        public static int m = 2132083348;
        public static int m0 = 2132083616;
        public static int n = 2132083394;
        public static int n0 = 2132083618;
        public static int o = 2132083436;
        public static int o0 = 2132083622;
        public static int p = 2132083437;
        public static int p0 = 2132083623;
        public static int q = 2132083438;
        public static int q0 = 2132083624;
        public static int r = 2132083439;
        public static int r0 = 2132083625;
        public static int s = 2132083440;
        public static int s0 = 2132083626;
        public static int t = 2132083446;
        public static int t0 = 2132083627;
        public static int u = 2132083447;
        public static int u0 = 2132083628;
        public static int v = 2132083448;
        public static int v0 = 2132083629;
        public static int w = 2132083450;
        public static int w0 = 2132083630;
        public static int x = 2132083451;
        public static int x0 = 2132083631;
        public static int y = 2132083452;
        public static int y0 = 2132083736;
        public static int z = 2132083453;
        public static int z0 = 2132084052;
    }

    public static final class style {
        private style() {}

        public static int A = 2132149729;
        public static int B = 2132149783;
        public static int C = 2132149786;
        public static int D = 2132149819;
        public static int E = 2132149836;
        public static int F = 2132149838;
        public static int G = 2132149867;
        public static int H = 2132149881;
        public static int I = 2132149890;
        public static int J = 2132149892;
        public static int K = 2132149896;
        public static int L = 2132150008;
        public static int M = 2132150009;
        public static int N = 2132150017;
        public static int O = 2132150030;
        public static int P = 2132150036;
        public static int Q = 2132150032;
        public static int R = 2132150034;
        public static int S = 2132150037;
        public static int T = 2132150042;
        public static int U = 2132150043;
        public static int V = 2132150044;
        public static int W = 2132150046;
        public static int X = 2132150049;
        public static int Y = 2132150050;
        public static int Z = 2132150051;
        public static int a = 2132148234;
        public static int a0 = 2132150075;
        public static int b = 2132148235;
        public static int b0 = 2132150086;
        public static int c = 2132148804;
        public static int c0 = 2132150087;
        public static int d = 2132148807;
        public static int d0 = 2132150088;
        public static int e = 2132148835;
        public static int e0 = 2132150108;
        public static int f = 2132148837;
        public static int f0 = 2132150110;
        public static int g = 2132148969;
        public static int g0 = 2132150118;
        public static int h = 2132149137;
        public static int h0 = 2132150122;
        public static int i = 2132149220;
        public static int j = 2132149505;
        public static int k = 2132149506;
        public static int l = 2132149522;
        public static int m = 2132149271;
        public static int n = 2132149288;
        public static int o = 2132149301;
        public static int p = 2132149326;
        public static int q = 2132149328;
        public static int r = 2132149695;
        public static int s = 2132149696;
        public static int t = 2132149697;
        public static int u = 2132149698;
        public static int v = 2132149699;
        public static int w = 2132149700;
        public static int x = 2132149703;
        public static int y = 2132149704;
        public static int z = 2132149705;
    }

    public static final class styleable {
        private styleable() {}

        public static int A = 0x0000000a;
        public static int A2 = 0x00000000;
        public static int A3 = 0x00000009;
        public static int A4 = 0x00000002;
        public static int A6 = 0x0000000c;
        public static int A7 = 0x00000005;
        public static int A8 = 0x0000001b;
        public static int A9 = 0x00000001;
        public static int B = 0x0000000b;
        public static int B0 = 0;
        public static int B2 = 0x00000001;
        public static int B3 = 0x0000000a;
        public static int B5 = 0;
        public static int B6 = 0x0000000d;
        public static int B7 = 0x00000006;
        public static int B8 = 0x0000001c;
        public static int B9 = 0x00000002;
        public static int C = 0x0000000c;
        public static int C0 = 0x00000001;
        public static int C1 = 0;
        public static int C2 = 0x00000002;
        public static int C4 = 0;
        public static int C5 = 0x00000001;
        public static int C6 = 0x0000000e;
        public static int C7 = 0x00000007;
        public static int C8 = 0x0000001d;
        public static int C9 = 0x00000003;
        public static int D = 0x0000000d;
        public static int D0 = 0x00000003;
        public static int D1 = 0x00000001;
        public static int D2 = 0x00000003;
        public static int D3 = 0;
        public static int D4 = 0x00000001;
        public static int D6 = 0x0000000f;
        public static int D7 = 0x00000008;
        public static int D8 = 0x0000001e;
        public static int D9 = 0x00000004;
        public static int E = 0x0000000e;
        public static int E0 = 0x00000004;
        public static int E2 = 0x00000004;
        public static int E3 = 0x00000001;
        public static int E4 = 0x00000002;
        public static int E5 = 0;
        public static int E6 = 0x00000010;
        public static int E7 = 0x00000009;
        public static int E8 = 0x0000001f;
        public static int E9 = 0x00000005;
        public static int F = 0x0000000f;
        public static int F0 = 0x00000005;
        public static int F2 = 0x00000005;
        public static int F3 = 0x00000002;
        public static int F6 = 0x00000011;
        public static int F7 = 0x0000000a;
        public static int F8 = 0x00000020;
        public static int F9 = 0x00000006;
        public static int G = 0x00000010;
        public static int G0 = 0x00000006;
        public static int G2 = 0x00000006;
        public static int G3 = 0x00000003;
        public static int G4 = 0;
        public static int G5 = 0;
        public static int G6 = 0x00000012;
        public static int G7 = 0x0000000b;
        public static int G8 = 0x00000021;
        public static int G9 = 0x00000007;
        public static int H = 0x00000011;
        public static int H0 = 0x00000007;
        public static int H1 = 0;
        public static int H2 = 0x00000007;
        public static int H3 = 0x00000004;
        public static int H4 = 0x00000001;
        public static int H5 = 0x00000001;
        public static int H6 = 0x00000013;
        public static int H7 = 0x0000000c;
        public static int H8 = 0x00000022;
        public static int H9 = 0x00000008;
        public static int I = 0x00000012;
        public static int I0 = 0x00000008;
        public static int I1 = 0x00000001;
        public static int I2 = 0x00000008;
        public static int I3 = 0x00000005;
        public static int I4 = 0x00000002;
        public static int I6 = 0x00000014;
        public static int I7 = 0x0000000d;
        public static int I8 = 0x00000023;
        public static int J = 0x00000013;
        public static int J0 = 0x00000009;
        public static int J2 = 0x00000009;
        public static int J3 = 0x00000006;
        public static int J4 = 0x00000005;
        public static int J6 = 0x00000015;
        public static int J7 = 0x0000000e;
        public static int J8 = 0x00000024;
        public static int K = 0x00000014;
        public static int K0 = 0x0000000a;
        public static int K2 = 0x0000000a;
        public static int K3 = 0x00000007;
        public static int K4 = 0x00000006;
        public static int K5 = 0;
        public static int K6 = 0x00000016;
        public static int K7 = 0x0000000f;
        public static int K8 = 0x00000025;
        public static int L = 0x00000015;
        public static int L0 = 0x0000000b;
        public static int L1 = 0;
        public static int L2 = 0x0000000b;
        public static int L3 = 0x00000008;
        public static int L6 = 0x00000017;
        public static int L7 = 0x00000010;
        public static int L8 = 0x00000026;
        public static int M = 0x00000016;
        public static int M0 = 0x0000000c;
        public static int M2 = 0x0000000c;
        public static int M3 = 0x00000009;
        public static int M4 = 0;
        public static int M6 = 0x00000018;
        public static int M7 = 0x00000011;
        public static int M8 = 0x00000027;
        public static int N = 0x00000017;
        public static int N0 = 0x0000000d;
        public static int N2 = 0x0000000d;
        public static int N4 = 0x00000001;
        public static int N6 = 0x00000019;
        public static int N7 = 0x00000012;
        public static int N8 = 0x00000028;
        public static int O = 0x00000018;
        public static int O0 = 0x0000000e;
        public static int O2 = 0x0000000e;
        public static int O4 = 0x00000002;
        public static int O5 = 0;
        public static int O6 = 0x0000001a;
        public static int O7 = 0x00000013;
        public static int O8 = 0x00000029;
        public static int P = 0x00000019;
        public static int P0 = 0x0000000f;
        public static int P1 = 0;
        public static int P2 = 0x0000000f;
        public static int P3 = 0;
        public static int P4 = 0x00000003;
        public static int P5 = 0x00000001;
        public static int P6 = 0x0000001b;
        public static int P7 = 0x00000014;
        public static int P8 = 0x0000002a;
        public static int Q = 0x0000001a;
        public static int Q0 = 0x00000010;
        public static int Q1 = 0x00000001;
        public static int Q2 = 0x00000010;
        public static int Q3 = 0x00000001;
        public static int Q4 = 0x00000004;
        public static int Q5 = 0x00000002;
        public static int Q6 = 0x0000001c;
        public static int Q7 = 0x00000015;
        public static int Q8 = 0x0000002b;
        public static int R = 0x0000001b;
        public static int R0 = 0x00000011;
        public static int R1 = 0x00000002;
        public static int R2 = 0x00000011;
        public static int R3 = 0x00000002;
        public static int R4 = 0x00000005;
        public static int R5 = 0x00000003;
        public static int R6 = 0x0000001d;
        public static int R7 = 0x00000016;
        public static int R8 = 0x0000002c;
        public static int S0 = 0x00000012;
        public static int S1 = 0x00000003;
        public static int S2 = 0x00000012;
        public static int S3 = 0x00000003;
        public static int S4 = 0x00000006;
        public static int S5 = 0x00000004;
        public static int S6 = 0x0000001e;
        public static int S7 = 0x00000017;
        public static int S8 = 0x0000002d;
        public static int T0 = 0x00000013;
        public static int T1 = 0x00000004;
        public static int T2 = 0x00000013;
        public static int T3 = 0x00000004;
        public static int T4 = 0x00000007;
        public static int T5 = 0x00000005;
        public static int T6 = 0x0000001f;
        public static int T7 = 0x00000018;
        public static int T8 = 0x0000002e;
        public static int U0 = 0x00000014;
        public static int U1 = 0x00000005;
        public static int U2 = 0x00000014;
        public static int U3 = 0x00000006;
        public static int U4 = 0x00000008;
        public static int U5 = 0x00000006;
        public static int U6 = 0x00000020;
        public static int U7 = 0x00000019;
        public static int U8 = 0x0000002f;
        public static int V = 0;
        public static int V0 = 0x00000015;
        public static int V1 = 0x00000006;
        public static int V2 = 0x00000015;
        public static int V3 = 0x00000007;
        public static int V4 = 0x00000009;
        public static int V5 = 0x00000007;
        public static int V6 = 0x00000021;
        public static int V7 = 0x0000001a;
        public static int V8 = 0x00000030;
        public static int W = 0x00000002;
        public static int W0 = 0x00000016;
        public static int W1 = 0x00000007;
        public static int W2 = 0x00000016;
        public static int W3 = 0x00000008;
        public static int W4 = 0x0000000a;
        public static int W5 = 0x00000008;
        public static int W6 = 0x00000022;
        public static int W8 = 0x00000031;
        public static int X0 = 0x00000017;
        public static int X1 = 0x00000008;
        public static int X2 = 0x00000017;
        public static int X3 = 0x00000009;
        public static int X4 = 0x0000000b;
        public static int X5 = 0x00000009;
        public static int X6 = 0x00000023;
        public static int X7 = 0;
        public static int X8 = 0x00000032;
        public static int Y = 0;
        public static int Y0 = 0x00000018;
        public static int Y2 = 0x00000019;
        public static int Y3 = 0x0000000a;
        public static int Y6 = 0x00000024;
        public static int Y8 = 0x00000033;
        public static int Z = 0x00000001;
        public static int Z0 = 0x00000019;
        public static int Z1 = 0;
        public static int Z2 = 0x0000001a;
        public static int Z3 = 0x0000000b;
        public static int Z4 = 0;
        public static int Z5 = 0;
        public static int Z6 = 0x00000025;
        public static int Z7 = 0;
        public static int Z8 = 0x00000034;
        public static int a0 = 0x00000002;
        public static int a1 = 0x0000001a;
        public static int a2 = 0x00000001;
        public static int a3 = 0x0000001b;
        public static int a5 = 0x00000001;
        public static int a6 = 0x00000001;
        public static int a7 = 0x00000026;
        public static int a8 = 0x00000001;
        public static int a9 = 0x00000035;
        public static int b = 0;
        public static int b0 = 0x00000003;
        public static int b1 = 0x0000001b;
        public static int b2 = 0x00000002;
        public static int b5 = 0x00000002;
        public static int b6 = 0x00000002;
        public static int b7 = 0x00000027;
        public static int b8 = 0x00000002;
        public static int b9 = 0x00000036;
        public static int c = 0x00000001;
        public static int c0 = 0x00000004;
        public static int c1 = 0x0000001c;
        public static int c3 = 0;
        public static int c4 = 0;
        public static int c5 = 0x00000003;
        public static int c6 = 0x00000003;
        public static int c7 = 0x00000028;
        public static int c8 = 0x00000003;
        public static int c9 = 0x00000037;
        public static int d = 0x00000002;
        public static int d0 = 0x00000005;
        public static int d1 = 0x0000001d;
        public static int d2 = 0x00000004;
        public static int d3 = 0x00000001;
        public static int d4 = 0x00000001;
        public static int d5 = 0x00000004;
        public static int d6 = 0x00000004;
        public static int d7 = 0x00000029;
        public static int d8 = 0x00000004;
        public static int d9 = 0x00000038;
        public static int e = 0x00000003;
        public static int e0 = 0x00000006;
        public static int e1 = 0x0000001e;
        public static int e2 = 0x00000005;
        public static int e3 = 0x00000002;
        public static int e4 = 0x00000002;
        public static int e5 = 0x00000005;
        public static int e6 = 0x00000005;
        public static int e8 = 0x00000005;
        public static int e9 = 0x00000039;
        public static int f = 0x00000004;
        public static int f0 = 0x00000007;
        public static int f1 = 0x0000001f;
        public static int f2 = 0x00000006;
        public static int f3 = 0x00000003;
        public static int f4 = 0x00000003;
        public static int f5 = 0x00000006;
        public static int f6 = 0x00000006;
        public static int f8 = 0x00000006;
        public static int f9 = 0x0000003a;
        public static int g = 0x00000005;
        public static int g0 = 0x00000008;
        public static int g1 = 0x00000020;
        public static int g3 = 0x00000004;
        public static int g5 = 0x00000007;
        public static int g6 = 0x00000009;
        public static int g7 = 0;
        public static int g8 = 0x00000007;
        public static int g9 = 0x0000003b;
        public static int h = 0x00000006;
        public static int h0 = 0x00000009;
        public static int h1 = 0x00000021;
        public static int h3 = 0x00000005;
        public static int h4 = 0;
        public static int h5 = 0x00000008;
        public static int h6 = 0x0000000a;
        public static int h7 = 0x00000001;
        public static int h8 = 0x00000008;
        public static int h9 = 0x0000003c;
        public static int i = 0x00000007;
        public static int i0 = 0x0000000a;
        public static int i1 = 0x00000022;
        public static int i3 = 0x00000006;
        public static int i4 = 0x00000001;
        public static int i5 = 0x00000009;
        public static int i7 = 0x00000002;
        public static int i8 = 0x00000009;
        public static int i9 = 0x0000003d;
        public static int j = 0x00000008;
        public static int j0 = 0x0000000b;
        public static int j1 = 0x00000023;
        public static int j3 = 0x00000007;
        public static int j4 = 0x00000002;
        public static int j5 = 0x0000000a;
        public static int j6 = 0x00000002;
        public static int j7 = 0x00000003;
        public static int j8 = 0x0000000a;
        public static int j9 = 0x0000003e;
        public static int k0 = 0x0000000c;
        public static int k1 = 0x00000024;
        public static int k5 = 0x0000000b;
        public static int k6 = 0x00000003;
        public static int k7 = 0x00000004;
        public static int k8 = 0x0000000b;
        public static int k9 = 0x00000041;
        public static int l0 = 0x0000000d;
        public static int l1 = 0x00000025;
        public static int l3 = 0;
        public static int l4 = 0;
        public static int l5 = 0x0000000c;
        public static int l6 = 0x00000004;
        public static int l7 = 0x00000005;
        public static int l8 = 0x0000000c;
        public static int l9 = 0x00000042;
        public static int m = 0;
        public static int m0 = 0x0000000e;
        public static int m1 = 0x00000026;
        public static int m2 = 0;
        public static int m3 = 0x00000001;
        public static int m4 = 0x00000001;
        public static int m5 = 0x0000000d;
        public static int m6 = 0x00000005;
        public static int m7 = 0x00000006;
        public static int m8 = 0x0000000d;
        public static int m9 = 0x00000043;
        public static int n = 0x00000001;
        public static int n0 = 0x0000000f;
        public static int n1 = 0x00000027;
        public static int n2 = 0x00000001;
        public static int n5 = 0x0000000e;
        public static int n6 = 0x00000006;
        public static int n7 = 0x00000007;
        public static int n8 = 0x0000000e;
        public static int n9 = 0x00000044;
        public static int o = 0x00000002;
        public static int o0 = 0x00000010;
        public static int o1 = 0x00000029;
        public static int o2 = 0x00000002;
        public static int o3 = 0;
        public static int o4 = 0;
        public static int o5 = 0x0000000f;
        public static int o7 = 0x00000008;
        public static int o8 = 0x0000000f;
        public static int o9 = 0x00000045;
        public static int p0 = 0x00000011;
        public static int p1 = 0x0000002a;
        public static int p2 = 0x00000003;
        public static int p3 = 0x00000002;
        public static int p4 = 0x00000001;
        public static int p5 = 0x00000010;
        public static int p6 = 0;
        public static int p7 = 0x00000009;
        public static int p8 = 0x00000010;
        public static int p9 = 0x00000046;
        public static int q = 0;
        public static int q0 = 0x00000012;
        public static int q1 = 0x0000002b;
        public static int q3 = 0x00000004;
        public static int q5 = 0x00000011;
        public static int q6 = 0x00000002;
        public static int q8 = 0x00000011;
        public static int q9 = 0x00000047;
        public static int r = 0x00000001;
        public static int r0 = 0x00000013;
        public static int r3 = 0x00000007;
        public static int r5 = 0x00000012;
        public static int r6 = 0x00000003;
        public static int r7 = 0;
        public static int r8 = 0x00000012;
        public static int r9 = 0x00000048;
        public static int s = 0x00000002;
        public static int s0 = 0x00000014;
        public static int s2 = 0;
        public static int s4 = 0;
        public static int s5 = 0x00000013;
        public static int s6 = 0x00000004;
        public static int s8 = 0x00000013;
        public static int s9 = 0x00000049;
        public static int t = 0x00000003;
        public static int t0 = 0x00000015;
        public static int t2 = 0x00000001;
        public static int t3 = 0x00000001;
        public static int t4 = 0x00000001;
        public static int t5 = 0x00000014;
        public static int t6 = 0x00000005;
        public static int t8 = 0x00000014;
        public static int t9 = 0x0000004a;
        public static int u = 0x00000004;
        public static int u0 = 0x00000016;
        public static int u1 = 0;
        public static int u2 = 0x00000002;
        public static int u3 = 0x00000002;
        public static int u4 = 0x00000002;
        public static int u5 = 0x00000015;
        public static int u6 = 0x00000006;
        public static int u8 = 0x00000015;
        public static int v = 0x00000005;
        public static int v0 = 0x00000017;
        public static int v1 = 0x00000001;
        public static int v2 = 0x00000003;
        public static int v3 = 0x00000003;
        public static int v4 = 0x00000003;
        public static int v5 = 0x00000016;
        public static int v6 = 0x00000007;
        public static int v7 = 0;
        public static int v8 = 0x00000016;
        public static int v9 = 0;
        public static int w = 0x00000006;
        public static int w0 = 0x00000018;
        public static int w2 = 0x00000004;
        public static int w3 = 0x00000004;
        public static int w4 = 0x00000004;
        public static int w5 = 0x00000017;
        public static int w6 = 0x00000008;
        public static int w7 = 0x00000001;
        public static int w8 = 0x00000017;
        public static int w9 = 0x00000001;
        public static int x = 0x00000007;
        public static int x0 = 0x0000001a;
        public static int x1 = 0;
        public static int x2 = 0x00000005;
        public static int x3 = 0x00000005;
        public static int x6 = 0x00000009;
        public static int x7 = 0x00000002;
        public static int x8 = 0x00000018;
        public static int x9 = 0x00000002;
        public static int y = 0x00000008;
        public static int y1 = 0x00000001;
        public static int y2 = 0x00000006;
        public static int y3 = 0x00000007;
        public static int y4 = 0;
        public static int y6 = 0x0000000a;
        public static int y7 = 0x00000003;
        public static int y8 = 0x00000019;
        public static int z = 0x00000009;
        public static int z0 = 0;
        public static int z1 = 0x00000002;
        public static int z3 = 0x00000008;
        public static int z4 = 0x00000001;
        public static int z6 = 0x0000000b;
        public static int z7 = 0x00000004;
        public static int z8 = 0x0000001a;
        public static int z9 = 0;
        public static int[] a = new int[] {
                16842964, 16843919, 16844096, 2130969107, 2130969161, 2130969533, 2130969534, 2130969535, 2130970111
        };
        public static int[] k = new int[] { 2130970097, 2130970098, 2130970106, 2130970107 };
        public static int[] l = new int[] { 2130969528, 2130969529, 2130969530 };
        public static int[] p = new int[] {
                2130968653, 2130968671, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
                2130968687, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695,
                2130968696, 2130968697, 2130968698, 2130968699, 2130969339, 2130969340, 2130969438, 2130969670,
                2130969675, 2130969763, 2130969766, 2130970400, 2130970401
        };
        public static int[] S = new int[] {
                16843065, 2130969323, 2130969368, 2130969371, 2130969376, 2130969688, 2130970030,
                2130970032, 2130970334, 2130970337, 2130970354, 2130970413, 2130970414, 2130970415, 2130970421,
                2130970423, 2130970424, 2130970425
        };
        public static int[] T = new int[] {
                2130968623, 2130968680, 2130969107, 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969327, 2130969681, 2130969754, 2130969786, 2130969788,
                2130969789, 2130969930
        };
        public static int[] U = new int[] { 16843072, 2130968956, 2130969399, 2130969984, 2130969995 };
        public static int[] X = new int[] {
                16843039, 16843040, 16843840, 2130968680, 2130968713, 2130968716, 2130968717,
                2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726,
                2130968727, 2130969298, 2130969602, 2130969603, 2130969604, 2130969786, 2130969788, 2130969789,
                2130969793, 2130969984, 2130969995, 2130970028
        };
        public static int[] y0 = new int[] {
                2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794,
                2130968795, 2130968796, 2130968797, 2130968798
        };
        public static int[] A0 = new int[] {
                16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 16844144,
                2130968809, 2130968810, 2130968814, 2130968815, 2130968818, 2130968819, 2130968820, 2130968822,
                2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968833, 2130968834,
                2130968835, 2130968837, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858,
                2130968859, 2130969131, 2130969290, 2130969324, 2130969343, 2130969349, 2130969935, 2130969984,
                2130969995, 2130970038, 2130970252, 2130970267
        };
        public static int[] r1 = new int[] {
                2130968808, 2130968829, 2130968830, 2130968831, 2130969981, 2130970051, 2130970053
        };
        public static int[] s1 = new int[] { 2130969367, 2130969370, 2130969372, 2130969374, 2130969375 };
        public static int[] t1 = new int[] { 2130968849, 2130968852 };
        public static int[] w1 = new int[] { 2130968850, 2130969639, 2130969982 };
        public static int[] A1 = new int[] {
                2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968998,
                2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
                2130969180, 2130969181, 2130969182, 2130969194, 2130969292, 2130969674, 2130969958, 2130969960,
                2130970112, 2130970132, 2130970134, 2130970302, 2130970304, 2130970305, 2130970312, 2130970313,
                2130970316, 2130970319
        };
        public static int[] B1 = new int[] { 2130969456, 2130969457 };
        public static int[] E1 = new int[] { 2130968680, 2130969786, 2130969793 };
        public static int[] F1 = new int[] {
                2130968864, 2130969107, 2130969184, 2130969185, 2130969324, 2130970038, 2130970043
        };
        public static int[] G1 = new int[] { 2130968714, 2130968715 };
        public static int[] J1 = new int[] {
                16842766, 2130968680, 2130968681, 2130968734, 2130969107, 2130969131, 2130969202,
                2130969203, 2130969324, 2130969341, 2130969672, 2130969883, 2130969935, 2130969984, 2130969995,
                2130970038, 2130970394
        };
        public static int[] K1 = new int[] { 2130968714 };
        public static int[] M1 = new int[] { 2130968680, 2130969600, 2130969602, 2130969603, 2130969604 };
        public static int[] N1 = new int[] { 2130969336, 2130969538 };
        public static int[] O1 = new int[] {
                2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
                2130969277, 2130969278
        };
        public static int[] Y1 = new int[] { 16843017, 16843264, 2130969294 };
        public static int[] c2 = new int[] {
                2130969600, 2130969602, 2130969603, 2130969604, 2130969786, 2130969788, 2130969789,
                2130969791, 2130969793
        };
        public static int[] g2 = new int[] { 2130969366, 2130969373, 2130970350, 2130970352, 2130970353 };
        public static int[] h2 = new int[] { 2130970145 };
        public static int[] i2 = new int[] { 2130970108 };
        public static int[] j2 = new int[] { 2130969686, 2130969884 };
        public static int[] k2 = new int[] {
                2130968965, 2130968966, 2130968981, 2130969371, 2130969375, 2130969688, 2130970032
        };
        public static int[] l2 = new int[] { 2130968673, 2130968674, 2130968675, 2130968676, 2130968680 };
        public static int[] q2 = new int[] {
                2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611
        };
        public static int[] r2 = new int[] {
                16843296, 16843916, 2130969097, 2130970046, 2130970047, 2130970048, 2130970049
        };
        public static int[] z2 = new int[] {
                16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968680,
                2130968681, 2130969009, 2130969107, 2130969342, 2130969344, 2130969346, 2130969347, 2130969350,
                2130969351, 2130969774, 2130969935, 2130969968, 2130969969, 2130969970, 2130969971, 2130969984,
                2130969995, 2130970115, 2130970116, 2130970318
        };
        public static int[] b3 = new int[] {
                16842766, 16843027, 2130968767, 2130969379, 2130969777, 2130969781, 2130969984,
                2130969995
        };
        public static int[] k3 = new int[] { 2130969526, 2130969527 };
        public static int[] n3 = new int[] {
                16842766, 16843027, 2130968807, 2130969379, 2130969981, 2130969984, 2130969995,
                2130970053
        };
        public static int[] s3 = new int[] {
                16843277, 2130968680, 2130969039, 2130969040, 2130969041, 2130969042, 2130969761,
                2130969917, 2130970438, 2130970439, 2130970440
        };
        public static int[] C3 = new int[] {
                16843191, 16843192, 16843193, 16843194, 2130969396, 2130969410, 2130969411,
                2130969418, 2130969419, 2130969424
        };
        public static int[] N3 = new int[] {
                16843237, 2130968783, 2130968809, 2130968811, 2130968812, 2130968813, 2130968814,
                2130969935, 2130969984, 2130969995, 2130970103, 2130970115, 2130970116
        };
        public static int[] O3 = new int[] {
                16843015, 2130968759, 2130968761, 2130968763, 2130968764, 2130968770, 2130968799,
                2130968816, 2130969135, 2130969142, 2130969935, 2130970396
        };
        public static int[] a4 = new int[] { 2130970104, 2130970105 };
        public static int[] b4 = new int[] { 2130969066, 2130969071, 2130969072, 2130969074, 2130969442 };
        public static int[] g4 = new int[] { 2130968770, 2130969935, 2130970396 };
        public static int[] k4 = new int[] { 2130969984, 2130969995 };
        public static int[] n4 = new int[] { 2130969036, 2130970114 };
        public static int[] q4 = new int[] {
                2130970277, 2130970278, 2130970279, 2130970280, 2130970339, 2130970340, 2130970341
        };
        public static int[] r4 = new int[] { 16843958, 16844144, 16844159, 2130969290, 2130969537 };
        public static int[] x4 = new int[] { 16842804, 16844159, 2130969537 };
        public static int[] B4 = new int[] { 2130968680, 2130968851, 2130969429 };
        public static int[] F4 = new int[] {
                2130969570, 2130969572, 2130969754, 2130969984, 2130969995, 2130970133, 2130970303
        };
        public static int[] L4 = new int[] {
                16843093, 16843097, 16843173, 2130969162, 2130969163, 2130969164, 2130969165,
                2130969166, 2130969169, 2130969183, 2130969601, 2130969984
        };
        public static int[] Y4 = new int[] {
                2130968615, 2130968680, 2130969107, 2130969337, 2130969338, 2130969345, 2130969394,
                2130969395, 2130969397, 2130969400, 2130969402, 2130969403, 2130969407, 2130969408, 2130969409,
                2130969421, 2130969422, 2130969423, 2130969424, 2130969433, 2130969434, 2130969437, 2130969678,
                2130969680
        };
        public static int[] x5 = new int[] {
                2130968863, 2130968990, 2130969161, 2130969168, 2130969170, 2130969171, 2130969316,
                2130969317, 2130969405, 2130969417, 2130969682, 2130969786, 2130969791, 2130969793, 2130969961,
                2130969984, 2130969995, 2130970130
        };
        public static int[] y5 = new int[] {
                16842931, 16842964, 16842973, 16843039, 2130968737, 2130969071, 2130969072,
                2130969095, 2130969107, 2130969127, 2130969316, 2130969395, 2130969398, 2130969401, 2130969402,
                2130969403, 2130969404, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
                2130969415, 2130969416, 2130969420, 2130969422, 2130969424, 2130969425, 2130969680, 2130969984,
                2130969995, 2130970093, 2130970126, 2130970127, 2130970128, 2130970129, 2130970329
        };
        public static int[] z5 = new int[] { 2130969777 };
        public static int[] A5 = new int[] { 2130969526, 2130969527 };
        public static int[] D5 = new int[] { 2130969639 };
        public static int[] F5 = new int[] { 2130969689, 2130970399 };
        public static int[] I5 = new int[] { 2130969380 };
        public static int[] J5 = new int[] { 2130968723 };
        public static int[] L5 = new int[] {
                16842804, 16843039, 16843087, 16843088, 2130968622, 2130968680, 2130969044,
                2130969047, 2130969107, 2130969128, 2130969293, 2130969325, 2130969533, 2130969534, 2130969754,
                2130970094, 2130970115, 2130970116, 2130970249, 2130970301
        };
        public static int[] M5 = new int[] {
                16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968641,
                2130968642, 2130968657, 2130968669, 2130968680, 2130968853, 2130968955, 2130968964, 2130969046,
                2130969076, 2130969299, 2130969316, 2130969325, 2130969352, 2130969448, 2130969913, 2130969914,
                2130969962, 2130969963, 2130969964, 2130970131, 2130970141, 2130970395, 2130970411
        };
        public static int[] N5 = new int[] {
                2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969010, 2130969011,
                2130969012, 2130969013, 2130969014
        };
        public static int[] Y5 = new int[] {
                2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997,
                2130969984, 2130969995, 2130970115, 2130970116
        };
        public static int[] i6 = new int[] {
                16843039, 16843040, 16843840, 2130968680, 2130968716, 2130969003, 2130969984,
                2130969995
        };
        public static int[] o6 = new int[] {
                16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968800, 2130968999,
                2130969313, 2130969314, 2130969432, 2130969435, 2130969690, 2130970274, 2130970275, 2130970276,
                2130970281, 2130970282, 2130970283, 2130970287, 2130970288, 2130970289, 2130970290, 2130970291,
                2130970295, 2130970296, 2130970297, 2130970298, 2130970334, 2130970335, 2130970336, 2130970338,
                2130970342, 2130970343, 2130970344, 2130970345, 2130970346, 2130970347, 2130970348, 2130970349,
                2130970351, 2130970353
        };
        public static int[] e7 = new int[] { 2130970056, 2130970057, 2130970058, 2130970059 };
        public static int[] f7 = new int[] {
                16843039, 2130968613, 2130968645, 2130968677, 2130968680, 2130968681, 2130969107,
                2130969668, 2130969984, 2130969995
        };
        public static int[] q7 = new int[] { 2130970427 };
        public static int[] s7 = new int[] { 2130970396 };
        public static int[] t7 = new int[] { 16842754, 16842994, 16843087 };
        public static int[] u7 = new int[] {
                2130970155, 2130970156, 2130970157, 2130970158, 2130970159, 2130970160, 2130970161,
                2130970162, 2130970163, 2130970164, 2130970165, 2130970166, 2130970167, 2130970168, 2130970169,
                2130970170, 2130970171, 2130970172, 2130970173, 2130970174, 2130970175, 2130970176, 2130970178,
                2130970179, 2130970181, 2130970182, 2130970183
        };
        public static int[] W7 = new int[] { 2130970257 };
        public static int[] Y7 = new int[] {
                16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968742,
                2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750,
                2130968751, 2130968752, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
                2130969023, 2130969024, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
                2130969125, 2130969126, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141,
                2130969143, 2130969144, 2130969167, 2130969319, 2130969320, 2130969321, 2130969322, 2130969329,
                2130969330, 2130969331, 2130969332, 2130969333, 2130969797, 2130969798, 2130969799, 2130969800,
                2130969801, 2130969814, 2130969815, 2130969816, 2130969878, 2130969879, 2130969880, 2130969984,
                2130969995, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091, 2130970092,
                2130970138, 2130970139, 2130970140
        };
        public static int[] u9 = new int[] { 16842804, 2130969129, 2130969130 };
        public static int[] y9 = new int[] {
                16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968680,
                2130970037
        };
    }

    public static final class xml {
        private xml() {}
    }
}
