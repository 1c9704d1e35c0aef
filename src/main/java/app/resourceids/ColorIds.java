package app.resourceids;

/**
 * Every value here falls between 0x7f060000 and 0x7f06ffff, that is, 2131099648 to 2131165183.
 */
public final class ColorIds {
    public static int id_7f060021=2131099681;
    public static int id_7f060022=2131099682;
    public static int id_7f060036=2131099703;
    public static int id_7f060073=2131099764;
    public static int id_7f060074=2131099765;
    public static int id_7f060309=2131100427;
    public static int id_7f060316=2131100440;
    public static int id_7f060324=2131100454;
}
