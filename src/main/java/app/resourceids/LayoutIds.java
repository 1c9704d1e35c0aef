package app.resourceids;

/**
 * Layout ids are 0x7f0c0000 (2131492864) plus an index. The list is unsorted, with 0x57 declared
 * before 0x1c, and order does not affect lookup.
 */
public final class LayoutIds {
    public static int id_7f0c0057=2131492951;
    public static int id_7f0c0058=2131492952;
    public static int id_7f0c0059=2131492953;
    public static int id_7f0c005a=2131492954;
    public static int id_7f0c005c=2131492956;
    public static int id_7f0c005d=2131492957;
    public static int id_7f0c005e=2131492958;
    public static int id_7f0c005f=2131492959;
    public static int id_7f0c0062=2131492962;
    public static int id_7f0c0063=2131492963;
    public static int id_7f0c0064=2131492964;
    public static int id_7f0c0065=2131492965;
    /**
     * 0x99 is 153, so 2131492864 + 153 = 2131493017.
     */
    public static int id_7f0c0099=2131493017;
    public static int id_7f0c009e=2131493022;
    public static int id_7f0c00aa=2131493034;
    public static int id_7f0c00b7=2131493047;
    public static int id_7f0c001c=2131492892;
    public static int id_7f0c001d=2131492893;
    public static int id_7f0c001e=2131492894;
    public static int id_7f0c001f=2131492895;
    public static int id_7f0c0020=2131492896;
    public static int id_7f0c0021=2131492897;
    public static int id_7f0c0022=2131492898;
    public static int id_7f0c0023=2131492899;
    public static int id_7f0c0024=2131492900;
    public static int id_7f0c0025=2131492901;
    public static int id_7f0c0026=2131492902;
    public static int id_7f0c0027=2131492903;
    public static int id_7f0c0028=2131492904;
    public static int id_7f0c0029=2131492905;
    public static int id_7f0c002a=2131492906;
    public static int id_7f0c002f=2131492911;
    public static int id_7f0c0030=2131492912;
    /**
     * Index 0x31 has no field; indices need not be contiguous.
     */
    public static int id_7f0c0032=2131492914;
    public static int id_7f0c004d=2131492941;
    public static int id_7f0c004e=2131492942;
    public static int id_7f0c0050=2131492944;
    public static int id_7f0c0052=2131492946;
    public static int id_7f0c0053=2131492947;
    public static int id_7f0c0054=2131492948;
    public static int id_7f0c0055=2131492949;
    public static int id_7f0c0056=2131492950;
}
