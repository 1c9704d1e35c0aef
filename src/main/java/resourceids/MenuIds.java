package resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Menu ids, each reading the id that aapt gave the menu in src/main/res/menu.
 */
public final class MenuIds {
    public static int MENU_MAIN=R.menu.menu_main_view;
    public static int main_options=R.menu.main_options;
}
