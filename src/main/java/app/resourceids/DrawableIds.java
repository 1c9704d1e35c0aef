package app.resourceids;

import landeto.com.zschromeosapp.R;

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

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int a=R.drawable.a;
    public static int b=R.drawable.b;
    public static int g=R.drawable.g;
    public static int h=R.drawable.h;
    public static int i=R.drawable.i;
    public static int ic_more=R.drawable.ic_more;
    public static int ic_more_selected=R.drawable.ic_more_selected;
    public static int ic_notifications=R.drawable.ic_notifications;
    public static int ic_notifications_selected=R.drawable.ic_notifications_selected;
    public static int ic_zdx=R.drawable.ic_zdx;
    public static int ic_zdx_selected=R.drawable.ic_zdx_selected;
    public static int ic_zia=R.drawable.ic_zia;
    public static int ic_zia_selected=R.drawable.ic_zia_selected;
    public static int ic_zpa=R.drawable.ic_zpa;
    public static int ic_zpa_selected=R.drawable.ic_zpa_selected;
}
