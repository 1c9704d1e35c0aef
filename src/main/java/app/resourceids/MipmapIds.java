/*
 * Holds mipmap resource ids as public static int fields: a block of literal numbers fixed in the
 * source, then a block copied from R.mipmap at class initialization. Callers only read the fields;
 * no logic runs here.
 */
package app.resourceids;

import landeto.com.zschromeosapp.R;

public final class MipmapIds {
    /**
     * Unlike the R-based fields below, these literals stay the same across resource rebuilds, so
     * one matches an icon only if the build gives that icon this number.
     */
    public static int id_7f0f0000=2131689472;
    public static int id_7f0f0001=2131689473;
    public static int id_7f0f0002=2131689474;
    public static int id_7f0f0003=2131689475;
    public static int id_7f0f0006=2131689478;
    public static int id_7f0f0007=2131689479;
    public static int id_7f0f0008=2131689480;
    public static int id_7f0f0009=2131689481;
    public static int id_7f0f000a=2131689482;
    public static int id_7f0f000c=2131689484;
    public static int id_7f0f000d=2131689485;
    public static int id_7f0f0011=2131689489;
    public static int id_7f0f0012=2131689490;
    public static int id_7f0f0013=2131689491;
    public static int id_7f0f001b=2131689499;
    public static int id_7f0f001d=2131689501;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int a=R.mipmap.a;
    public static int app_icon=R.mipmap.app_icon;
    public static int b=R.mipmap.b;
    public static int c=R.mipmap.c;
    public static int g=R.mipmap.g;
    public static int h=R.mipmap.h;
    public static int ic_export_logs=R.mipmap.ic_export_logs;
    public static int ic_notify=R.mipmap.ic_notify;
    public static int ic_notify_gray=R.mipmap.ic_notify_gray;
    public static int ic_reauthenticate=R.mipmap.ic_reauthenticate;
    public static int ic_report_issue=R.mipmap.ic_report_issue;
    public static int j=R.mipmap.j;
    public static int l=R.mipmap.l;
    public static int m=R.mipmap.m;
    public static int n=R.mipmap.n;
    /**
     * networkActivityIcon and notificationIcon read network_activity_icon and notification_icon,
     * so search by the resource name, not the field name.
     */
    public static int networkActivityIcon=R.mipmap.network_activity_icon;
    public static int notificationIcon=R.mipmap.notification_icon;
    public static int o=R.mipmap.o;
    public static int p=R.mipmap.p;
}
