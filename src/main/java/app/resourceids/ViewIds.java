package app.resourceids;

/**
 * View ids are 0x7f090000 (2131296256) plus an entry index, and each field name spells its own
 * value in hex. The fields are static but not final, so they are not compile-time constants. Code
 * reads them at run time and cannot use them as switch case labels.
 */
public final class ViewIds {
    /**
     * 0xaa is 170, so 2131296256 + 170 = 2131296426.
     */
    public static int id_7f0900aa=2131296426;
    /**
     * Indices above 0xff still fit the low 16 bits: 0x1f6 is 502, giving 2131296758.
     */
    public static int id_7f0901f6=2131296758;
    public static int id_7f0900ab=2131296427;
    public static int id_7f0901f7=2131296759;
    public static int id_7f0900b1=2131296433;
    public static int id_7f0901f8=2131296760;
    public static int id_7f0900b6=2131296438;
    public static int id_7f09021c=2131296796;
    public static int id_7f0900bc=2131296444;
    public static int id_7f09021d=2131296797;
    public static int id_7f0900d6=2131296470;
    public static int id_7f09021e=2131296798;
    public static int id_7f0900e0=2131296480;
    public static int id_7f090226=2131296806;
    public static int id_7f0900e7=2131296487;
    public static int id_7f090234=2131296820;
    public static int id_7f0900e8=2131296488;
    /**
     * No two fields here share a value. A duplicate would make two names compare equal in any
     * check by id.
     */
    public static int id_7f090244=2131296836;
    public static int id_7f0900e9=2131296489;
    public static int id_7f090245=2131296837;
    public static int id_7f0900ee=2131296494;
    public static int id_7f090247=2131296839;
    public static int id_7f090104=2131296516;
    public static int id_7f090248=2131296840;
    public static int id_7f090113=2131296531;
    public static int id_7f090249=2131296841;
    public static int id_7f09011f=2131296543;
    public static int id_7f09024c=2131296844;
    public static int id_7f090120=2131296544;
    public static int id_7f09024e=2131296846;
    public static int id_7f09012a=2131296554;
    public static int id_7f09025d=2131296861;
    public static int id_7f09012b=2131296555;
    public static int id_7f090263=2131296867;
    public static int id_7f09012f=2131296559;
    public static int id_7f090264=2131296868;
    public static int id_7f090130=2131296560;
    public static int id_7f090266=2131296870;
    public static int id_7f090137=2131296567;
    public static int id_7f090267=2131296871;
    public static int id_7f090138=2131296568;
    public static int id_7f090268=2131296872;
    public static int id_7f09013b=2131296571;
    public static int id_7f090269=2131296873;
    public static int id_7f090157=2131296599;
    public static int id_7f090274=2131296884;
    public static int id_7f09017a=2131296634;
    public static int id_7f090275=2131296885;
    public static int id_7f090183=2131296643;
    public static int id_7f090276=2131296886;
    public static int id_7f09018c=2131296652;
    public static int id_7f090281=2131296897;
    /**
     * Index 0x0e gives 2131296256 + 14 = 2131296270. Declaration order is unsorted and carries no
     * meaning.
     */
    public static int id_7f09000e=2131296270;
    public static int id_7f09018d=2131296653;
    public static int id_7f090282=2131296898;
    public static int id_7f09000f=2131296271;
    public static int id_7f09018e=2131296654;
    public static int id_7f090283=2131296899;
    public static int id_7f090012=2131296274;
    public static int id_7f09018f=2131296655;
    public static int id_7f090285=2131296901;
    public static int id_7f090037=2131296311;
    public static int id_7f090194=2131296660;
    public static int id_7f090038=2131296312;
    public static int id_7f090195=2131296661;
    public static int id_7f09005a=2131296346;
    public static int id_7f0901a6=2131296678;
    public static int id_7f09005e=2131296350;
    public static int id_7f0901a7=2131296679;
    public static int id_7f09005f=2131296351;
    public static int id_7f0901a8=2131296680;
    public static int id_7f090060=2131296352;
    public static int id_7f0901a9=2131296681;
    public static int id_7f090061=2131296353;
    public static int id_7f0901af=2131296687;
    public static int id_7f090062=2131296354;
    public static int id_7f0901b0=2131296688;
    public static int id_7f090074=2131296372;
    public static int id_7f0901b6=2131296694;
    public static int id_7f09007c=2131296380;
    public static int id_7f0901b7=2131296695;
    public static int id_7f09007d=2131296381;
    public static int id_7f0901c2=2131296706;
    public static int id_7f09007e=2131296382;
    public static int id_7f0901c3=2131296707;
    public static int id_7f09007f=2131296383;
    public static int id_7f0901c4=2131296708;
    public static int id_7f090083=2131296387;
    public static int id_7f0901c8=2131296712;
    public static int id_7f090094=2131296404;
    public static int id_7f0901cb=2131296715;
    public static int id_7f090099=2131296409;
    public static int id_7f0901cc=2131296716;
    public static int id_7f09009a=2131296410;
    public static int id_7f0901d6=2131296726;
    public static int id_7f09009c=2131296412;
    public static int id_7f0901d7=2131296727;
    public static int id_7f09009f=2131296415;
    public static int id_7f0901d9=2131296729;
    public static int id_7f0900a0=2131296416;
    public static int id_7f0901da=2131296730;
    public static int id_7f0900a1=2131296417;
    public static int id_7f0901dc=2131296732;
    public static int id_7f0900a6=2131296422;
    public static int id_7f0901f1=2131296753;
    public static int id_7f0900a7=2131296423;
    /**
     * If a value changes, change the field name with it so the hex in the name keeps matching the
     * value.
     */
    public static int id_7f0901f5=2131296757;
}
