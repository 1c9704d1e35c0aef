package app.resourceids;

/**
 * 0x7f130000 is 2131951616, and index 0x128 = 296 gives 2131951912.
 */
public final class StyleIds {
    public static int id_7f130128=2131951912;
    public static int id_7f130473=2131952755;
}
