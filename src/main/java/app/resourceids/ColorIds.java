package app.resourceids;

import landeto.com.zschromeosapp.R;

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

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int ACCENT_TEXT=R.color.ACCENT_TEXT;
    public static int GRAPH_SERIES=R.color.GRAPH_SERIES;
    public static int PRIMARY_TEXT=R.color.PRIMARY_TEXT;
    public static int aup_web_view_background=R.color.aup_web_view_background;
    public static int d=R.color.d;
    public static int e=R.color.e;
    public static int error_text=R.color.error_text;
    public static int g=R.color.g;
    public static int highlightText=R.color.highlightText;
    public static int normalText=R.color.normalText;
    public static int success_text=R.color.success_text;
    public static int ziti_green=R.color.ziti_green;
    public static int ziti_red=R.color.ziti_red;
}
