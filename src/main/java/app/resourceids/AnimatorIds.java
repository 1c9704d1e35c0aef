package app.resourceids;

/**
 * Values run from 0x7f0e0001 to 0x7f0e0003; 2131623937 is 0x7f0e0001.
 */
public final class AnimatorIds {
    public static int id_7f0e0001=2131623937;
    public static int id_7f0e0002=2131623938;
    public static int id_7f0e0003=2131623939;
}
