package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Values are 0x7f030000 plus an index; 2130903043 is 0x7f030003.
 */
public final class AttrIds {
    public static int id_7f030003=2130903043;
    public static int id_7f030004=2130903044;
    public static int id_7f030009=2130903049;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    // b and log_modes are string arrays (InstallCertDialogFragment and MoreFragment read them with getStringArray).
    public static int b=R.array.install_cert_options;
    public static int log_modes=R.array.log_modes;
}
