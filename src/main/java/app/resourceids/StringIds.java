package app.resourceids;

/**
 * String ids are 0x7f120000 (2131886080) plus an entry index, and each field is named after its
 * value in hex. The fields are interleaved in five runs rather than sorted, so look one up by
 * name, never by position. They are static but not final, so every read happens at run time. None
 * of them can serve as a switch case label or an annotation value.
 */
public final class StringIds {
    /**
     * 0x52 is 82, so 2131886080 + 82 = 2131886162.
     */
    public static int id_7f120052=2131886162;
    public static int id_7f1200ab=2131886251;
    public static int id_7f1200fe=2131886334;
    /**
     * Three-digit indices work the same way: 0x1b2 is 434, giving 2131886514.
     */
    public static int id_7f1201b2=2131886514;
    public static int id_7f120209=2131886601;
    public static int id_7f120053=2131886163;
    public static int id_7f1200ac=2131886252;
    public static int id_7f1200ff=2131886335;
    public static int id_7f1201b6=2131886518;
    public static int id_7f12020a=2131886602;
    public static int id_7f120054=2131886164;
    public static int id_7f1200ad=2131886253;
    /**
     * 0x100 is 256, the first index past one byte, so 2131886080 + 256 = 2131886336. The entry
     * index takes the whole low 16 bits, so indices up to 0xffff fit.
     */
    public static int id_7f120100=2131886336;
    public static int id_7f1201b9=2131886521;
    public static int id_7f12020b=2131886603;
    public static int id_7f120055=2131886165;
    public static int id_7f1200ae=2131886254;
    public static int id_7f120111=2131886353;
    public static int id_7f1201ba=2131886522;
    public static int id_7f12020c=2131886604;
    public static int id_7f120056=2131886166;
    public static int id_7f1200af=2131886255;
    public static int id_7f120112=2131886354;
    public static int id_7f1201bf=2131886527;
    public static int id_7f12020d=2131886605;
    /**
     * Index 0x57 is skipped between 0x56 and 0x58. Gaps are normal and mean no field exists for
     * that index.
     */
    public static int id_7f120058=2131886168;
    public static int id_7f1200b0=2131886256;
    public static int id_7f12012d=2131886381;
    public static int id_7f1201c0=2131886528;
    public static int id_7f12020e=2131886606;
    public static int id_7f12005a=2131886170;
    public static int id_7f1200b1=2131886257;
    public static int id_7f12016d=2131886445;
    public static int id_7f1201c1=2131886529;
    public static int id_7f120210=2131886608;
    public static int id_7f12005b=2131886171;
    public static int id_7f1200b2=2131886258;
    public static int id_7f12016e=2131886446;
    public static int id_7f1201c2=2131886530;
    public static int id_7f120212=2131886610;
    public static int id_7f12005c=2131886172;
    public static int id_7f1200b4=2131886260;
    public static int id_7f12016f=2131886447;
    public static int id_7f1201c3=2131886531;
    public static int id_7f120213=2131886611;
    public static int id_7f12005d=2131886173;
    public static int id_7f1200b5=2131886261;
    public static int id_7f120170=2131886448;
    public static int id_7f1201c5=2131886533;
    public static int id_7f120214=2131886612;
    public static int id_7f12005e=2131886174;
    public static int id_7f1200b6=2131886262;
    public static int id_7f120172=2131886450;
    public static int id_7f1201c6=2131886534;
    public static int id_7f120215=2131886613;
    public static int id_7f12005f=2131886175;
    public static int id_7f1200b7=2131886263;
    public static int id_7f120173=2131886451;
    public static int id_7f1201c7=2131886535;
    public static int id_7f120216=2131886614;
    public static int id_7f120060=2131886176;
    public static int id_7f1200b8=2131886264;
    public static int id_7f120174=2131886452;
    public static int id_7f1201c8=2131886536;
    public static int id_7f120218=2131886616;
    public static int id_7f120062=2131886178;
    public static int id_7f1200b9=2131886265;
    public static int id_7f120176=2131886454;
    public static int id_7f1201c9=2131886537;
    public static int id_7f120219=2131886617;
    public static int id_7f120063=2131886179;
    public static int id_7f1200ba=2131886266;
    public static int id_7f12017a=2131886458;
    public static int id_7f1201ca=2131886538;
    public static int id_7f12021a=2131886618;
    /**
     * The jump from 0x63 to 0x79 skips 21 indices; 0x79 is 121, giving 2131886201.
     */
    public static int id_7f120079=2131886201;
    public static int id_7f1200bb=2131886267;
    public static int id_7f12017c=2131886460;
    public static int id_7f1201cb=2131886539;
    public static int id_7f12021b=2131886619;
    public static int id_7f12007a=2131886202;
    public static int id_7f1200bc=2131886268;
    public static int id_7f12017d=2131886461;
    public static int id_7f1201cc=2131886540;
    public static int id_7f12021c=2131886620;
    public static int id_7f12007b=2131886203;
    public static int id_7f1200be=2131886270;
    public static int id_7f12017e=2131886462;
    public static int id_7f1201cd=2131886541;
    public static int id_7f12021e=2131886622;
    public static int id_7f12007c=2131886204;
    public static int id_7f1200bf=2131886271;
    public static int id_7f12017f=2131886463;
    public static int id_7f1201d2=2131886546;
    public static int id_7f12021f=2131886623;
    public static int id_7f120082=2131886210;
    public static int id_7f1200c0=2131886272;
    public static int id_7f120180=2131886464;
    public static int id_7f1201d3=2131886547;
    /**
     * 0x221 is 545, giving 2131886625, and 0x220 has no field.
     */
    public static int id_7f120221=2131886625;
    public static int id_7f120084=2131886212;
    public static int id_7f1200c1=2131886273;
    public static int id_7f120181=2131886465;
    public static int id_7f1201d4=2131886548;
    public static int id_7f120222=2131886626;
    public static int id_7f120085=2131886213;
    public static int id_7f1200c2=2131886274;
    public static int id_7f120182=2131886466;
    public static int id_7f1201d5=2131886549;
    public static int id_7f120223=2131886627;
    public static int id_7f120086=2131886214;
    public static int id_7f1200c9=2131886281;
    public static int id_7f120183=2131886467;
    public static int id_7f1201d6=2131886550;
    public static int id_7f120224=2131886628;
    public static int id_7f12008a=2131886218;
    public static int id_7f1200ca=2131886282;
    public static int id_7f120186=2131886470;
    public static int id_7f1201d7=2131886551;
    public static int id_7f120225=2131886629;
    public static int id_7f12008b=2131886219;
    public static int id_7f1200cb=2131886283;
    public static int id_7f12018e=2131886478;
    public static int id_7f1201d8=2131886552;
    public static int id_7f120226=2131886630;
    public static int id_7f12008c=2131886220;
    public static int id_7f1200cd=2131886285;
    public static int id_7f12018f=2131886479;
    public static int id_7f1201d9=2131886553;
    public static int id_7f120227=2131886631;
    /**
     * This is the lowest index, zero, so its value is the base itself, 2131886080.
     */
    public static int id_7f120000=2131886080;
    public static int id_7f12008d=2131886221;
    public static int id_7f1200ce=2131886286;
    public static int id_7f120191=2131886481;
    public static int id_7f1201dc=2131886556;
    /**
     * No two fields share a value. A duplicate would make two names compare equal in any check by
     * id.
     */
    public static int id_7f120228=2131886632;
    public static int id_7f120001=2131886081;
    public static int id_7f12008e=2131886222;
    public static int id_7f1200d5=2131886293;
    public static int id_7f120192=2131886482;
    public static int id_7f1201dd=2131886557;
    public static int id_7f120229=2131886633;
    public static int id_7f120002=2131886082;
    public static int id_7f12008f=2131886223;
    public static int id_7f1200df=2131886303;
    public static int id_7f120193=2131886483;
    public static int id_7f1201de=2131886558;
    public static int id_7f12022a=2131886634;
    public static int id_7f120004=2131886084;
    public static int id_7f120090=2131886224;
    public static int id_7f1200e0=2131886304;
    public static int id_7f120197=2131886487;
    public static int id_7f1201df=2131886559;
    public static int id_7f12022b=2131886635;
    public static int id_7f120005=2131886085;
    public static int id_7f120091=2131886225;
    public static int id_7f1200e1=2131886305;
    public static int id_7f120198=2131886488;
    public static int id_7f1201e0=2131886560;
    /**
     * 0x22d is 557, giving 2131886637; 0x22c and 0x22e have no field.
     */
    public static int id_7f12022d=2131886637;
    public static int id_7f120006=2131886086;
    public static int id_7f120092=2131886226;
    public static int id_7f1200e2=2131886306;
    public static int id_7f12019a=2131886490;
    public static int id_7f1201e1=2131886561;
    public static int id_7f12022f=2131886639;
    public static int id_7f120022=2131886114;
    public static int id_7f120093=2131886227;
    public static int id_7f1200e3=2131886307;
    public static int id_7f12019b=2131886491;
    public static int id_7f1201e4=2131886564;
    public static int id_7f120230=2131886640;
    public static int id_7f120025=2131886117;
    public static int id_7f120094=2131886228;
    public static int id_7f1200e4=2131886308;
    public static int id_7f12019f=2131886495;
    public static int id_7f1201f2=2131886578;
    /**
     * The highest index here is 0x231 = 561, giving 2131886641. The largest value this prefix
     * allows is 0x7f12ffff = 2131951615.
     */
    public static int id_7f120231=2131886641;
    public static int id_7f120026=2131886118;
    public static int id_7f120095=2131886229;
    public static int id_7f1200e5=2131886309;
    public static int id_7f1201a0=2131886496;
    public static int id_7f1201f5=2131886581;
    public static int id_7f120028=2131886120;
    public static int id_7f120096=2131886230;
    public static int id_7f1200e7=2131886311;
    public static int id_7f1201a1=2131886497;
    public static int id_7f1201f6=2131886582;
    public static int id_7f120029=2131886121;
    public static int id_7f120097=2131886231;
    public static int id_7f1200e8=2131886312;
    public static int id_7f1201a2=2131886498;
    public static int id_7f1201f7=2131886583;
    public static int id_7f12002d=2131886125;
    public static int id_7f120098=2131886232;
    public static int id_7f1200e9=2131886313;
    public static int id_7f1201a3=2131886499;
    public static int id_7f1201f8=2131886584;
    public static int id_7f12002f=2131886127;
    public static int id_7f120099=2131886233;
    public static int id_7f1200ea=2131886314;
    public static int id_7f1201a4=2131886500;
    public static int id_7f1201f9=2131886585;
    public static int id_7f120031=2131886129;
    public static int id_7f12009a=2131886234;
    public static int id_7f1200eb=2131886315;
    public static int id_7f1201a5=2131886501;
    public static int id_7f1201fa=2131886586;
    public static int id_7f120032=2131886130;
    public static int id_7f12009b=2131886235;
    public static int id_7f1200ec=2131886316;
    public static int id_7f1201a6=2131886502;
    public static int id_7f1201fb=2131886587;
    public static int id_7f120033=2131886131;
    public static int id_7f12009c=2131886236;
    public static int id_7f1200ed=2131886317;
    public static int id_7f1201a7=2131886503;
    public static int id_7f1201fc=2131886588;
    public static int id_7f12003b=2131886139;
    public static int id_7f12009d=2131886237;
    public static int id_7f1200ee=2131886318;
    public static int id_7f1201a8=2131886504;
    public static int id_7f1201fd=2131886589;
    public static int id_7f12003c=2131886140;
    public static int id_7f12009e=2131886238;
    public static int id_7f1200ef=2131886319;
    public static int id_7f1201a9=2131886505;
    public static int id_7f1201fe=2131886590;
    public static int id_7f120045=2131886149;
    public static int id_7f12009f=2131886239;
    public static int id_7f1200f0=2131886320;
    public static int id_7f1201aa=2131886506;
    public static int id_7f1201ff=2131886591;
    public static int id_7f120046=2131886150;
    public static int id_7f1200a2=2131886242;
    public static int id_7f1200f5=2131886325;
    public static int id_7f1201ab=2131886507;
    public static int id_7f120200=2131886592;
    public static int id_7f120047=2131886151;
    public static int id_7f1200a3=2131886243;
    public static int id_7f1200f6=2131886326;
    public static int id_7f1201ac=2131886508;
    public static int id_7f120201=2131886593;
    public static int id_7f120048=2131886152;
    public static int id_7f1200a4=2131886244;
    public static int id_7f1200f7=2131886327;
    public static int id_7f1201ad=2131886509;
    public static int id_7f120202=2131886594;
    public static int id_7f120049=2131886153;
    public static int id_7f1200a5=2131886245;
    public static int id_7f1200f9=2131886329;
    public static int id_7f1201ae=2131886510;
    public static int id_7f120203=2131886595;
    public static int id_7f12004f=2131886159;
    public static int id_7f1200a6=2131886246;
    public static int id_7f1200fa=2131886330;
    public static int id_7f1201af=2131886511;
    public static int id_7f120204=2131886596;
    public static int id_7f120050=2131886160;
    public static int id_7f1200a7=2131886247;
    public static int id_7f1200fb=2131886331;
    public static int id_7f1201b0=2131886512;
    public static int id_7f120206=2131886598;
    public static int id_7f120051=2131886161;
    public static int id_7f1200aa=2131886250;
    public static int id_7f1200fd=2131886333;
    public static int id_7f1201b1=2131886513;
    /**
     * This field is declared last but is not the largest: 0x208 = 520 gives 2131886600.
     */
    public static int id_7f120208=2131886600;
}
