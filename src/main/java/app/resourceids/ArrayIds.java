package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Array ids, each reading the id that aapt gave the array in src/main/res/values/arrays.xml.
 */
public final class ArrayIds {
    public static int third_party_software=R.array.third_party_software;
}
