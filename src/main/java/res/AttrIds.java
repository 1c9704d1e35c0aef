package res;

import landeto.com.zschromeosapp.R;

/**
 * Attribute ids for theme/ThemeOverlay: the appcompat library's "theme" and the app's "themeOverlay".
 */
public final class AttrIds {
    public static int theme=R.attr.theme;
    public static int themeOverlay=R.attr.themeOverlay;
}
