package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * 0x7f130000 is 2131951616, and index 0x128 = 296 gives 2131951912.
 */
public final class StyleIds {
    public static int id_7f130128=2131951912;
    public static int id_7f130473=2131952755;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int alert_dialog_theme=R.style.alert_dialog_theme;
    public static int b=R.style.install_cert_dialog_theme;
}
