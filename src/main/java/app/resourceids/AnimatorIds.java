package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Values run from 0x7f0e0001 to 0x7f0e0003; 2131623937 is 0x7f0e0001.
 */
public final class AnimatorIds {
    public static int id_7f0e0001=2131623937;
    public static int id_7f0e0002=2131623938;
    public static int id_7f0e0003=2131623939;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    // MainActivity inflates b as its options menu.
    public static int b=R.menu.main_activity;
}
