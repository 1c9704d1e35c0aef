package app.resourceids;

/**
 * Values are 0x7f080000 (2131230720) plus an entry index, so 2131230849 is 0x7f080081, index 129.
 * Indices may skip, as 0xbc does.
 */
public final class DrawableIds {
    public static int id_7f080081=2131230849;
    public static int id_7f080083=2131230851;
    public static int id_7f0800b4=2131230900;
    public static int id_7f0800b5=2131230901;
    public static int id_7f0800b6=2131230902;
    public static int id_7f0800b7=2131230903;
    public static int id_7f0800b8=2131230904;
    public static int id_7f0800b9=2131230905;
    public static int id_7f0800ba=2131230906;
    public static int id_7f0800bb=2131230907;
    public static int id_7f0800bd=2131230909;
    public static int id_7f0800be=2131230910;
}
