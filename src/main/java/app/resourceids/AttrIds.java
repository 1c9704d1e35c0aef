package app.resourceids;

/**
 * Values are 0x7f030000 plus an index; 2130903043 is 0x7f030003.
 */
public final class AttrIds {
    public static int id_7f030003=2130903043;
    public static int id_7f030004=2130903044;
    public static int id_7f030009=2130903049;
}
