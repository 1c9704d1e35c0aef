/*
 * Holds layout resource ids as public static int fields in two blocks: the first gives each field
 * a literal number written in the source, and the second copies each value from R.layout when the
 * class is first initialized. Nothing here computes or checks anything; other code reads a field
 * and passes it on, for example to an inflate or setContentView call. Only the second block
 * follows the resources actually built, so a literal in the first block names a layout only while
 * the build gives that layout the same number.
 */
package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Final, so it cannot be subclassed; every member is static, so callers read the fields through
 * the class name and need no instance.
 */
public final class LayoutIds {
    /**
     * Literal values stay fixed when layouts are added or removed, unlike the R-based fields
     * below; editing one here changes only this field, never a resource.
     */
    public static int id_7f0c0057=2131492951;
    public static int id_7f0c0058=2131492952;
    public static int id_7f0c0059=2131492953;
    public static int id_7f0c005a=2131492954;
    public static int id_7f0c005c=2131492956;
    public static int id_7f0c005d=2131492957;
    public static int id_7f0c005e=2131492958;
    public static int id_7f0c005f=2131492959;
    public static int id_7f0c0062=2131492962;
    public static int id_7f0c0063=2131492963;
    public static int id_7f0c0064=2131492964;
    public static int id_7f0c0065=2131492965;
    public static int id_7f0c0099=2131493017;
    public static int id_7f0c009e=2131493022;
    public static int id_7f0c00aa=2131493034;
    public static int id_7f0c00b7=2131493047;
    /**
     * The literals are not in ascending order; since no initializer reads another field, the order
     * of declaration has no effect on any value.
     */
    public static int id_7f0c001c=2131492892;
    public static int id_7f0c001d=2131492893;
    public static int id_7f0c001e=2131492894;
    public static int id_7f0c001f=2131492895;
    public static int id_7f0c0020=2131492896;
    public static int id_7f0c0021=2131492897;
    public static int id_7f0c0022=2131492898;
    public static int id_7f0c0023=2131492899;
    public static int id_7f0c0024=2131492900;
    public static int id_7f0c0025=2131492901;
    public static int id_7f0c0026=2131492902;
    public static int id_7f0c0027=2131492903;
    public static int id_7f0c0028=2131492904;
    public static int id_7f0c0029=2131492905;
    public static int id_7f0c002a=2131492906;
    public static int id_7f0c002f=2131492911;
    public static int id_7f0c0030=2131492912;
    public static int id_7f0c0032=2131492914;
    public static int id_7f0c004d=2131492941;
    public static int id_7f0c004e=2131492942;
    public static int id_7f0c0050=2131492944;
    public static int id_7f0c0052=2131492946;
    public static int id_7f0c0053=2131492947;
    public static int id_7f0c0054=2131492948;
    public static int id_7f0c0055=2131492949;
    public static int id_7f0c0056=2131492950;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int B=R.layout.fragment_connection;
    /**
     * Several names here differ from the layout they read: B, G and H read fragment_connection,
     * fragment_web_security and fragment_zdx. To find the field for a layout, search for its
     * R.layout name rather than guessing the field name.
     */
    public static int G=R.layout.fragment_web_security;
    public static int H=R.layout.fragment_zdx;
    /**
     * If a layout file is renamed or removed, its R.layout entry disappears and this line stops
     * compiling, which shows the break before any screen runs.
     */
    public static int IDP_AUTH_CONTENT=R.layout.idp_auth_content;
    public static int K=R.layout.list_item_troubleshoot;
    public static int MAIN_VIEW=R.layout.activity_main_view;
    public static int NETWORK_INFO=R.layout.activity_network_info;
    public static int NOTIFICATION=R.layout.activity_notification;
    public static int NOTIFICATION_DETAIL=R.layout.activity_notification_detail;
    public static int PREFERENCE=R.layout.activity_preference;
    public static int activity_about=R.layout.activity_about;
    public static int activity_aup=R.layout.activity_aup;
    public static int activity_base_nav_drawer=R.layout.activity_base_nav_drawer;
    public static int activity_login=R.layout.activity_login;
    public static int activity_reauth=R.layout.activity_reauth;
    public static int activity_report_issue=R.layout.activity_report_issue;
    public static int activity_settings=R.layout.activity_settings;
    public static int activity_troubleshoot=R.layout.activity_troubleshoot;
    public static int activity_webview=R.layout.activity_webview;
    /**
     * The block is kept in ASCII order, with upper-case names before lower-case ones, so a new
     * field goes where its name sorts.
     */
    public static int confirmation_dialog=R.layout.confirmation_dialog;
    public static int dialog_about=R.layout.dialog_about;
    public static int dialog_clear_notifications=R.layout.dialog_clear_notifications;
    public static int dialog_cloud_name=R.layout.dialog_cloud_name;
    public static int dialog_confirm=R.layout.dialog_confirm;
    public static int dialog_error=R.layout.dialog_error;
    public static int dialog_licenses=R.layout.dialog_licenses;
    public static int dialog_message=R.layout.dialog_message;
    public static int dialog_notification_settings=R.layout.dialog_notification_settings;
    public static int dialog_report_issue_result=R.layout.dialog_report_issue_result;
    public static int e=R.layout.e;
    public static int fragment_dashboard_secure_access=R.layout.fragment_dashboard_secure_access;
    public static int fragment_more=R.layout.fragment_more;
    public static int fragment_notifications=R.layout.fragment_notifications;
    public static int fragment_service_options=R.layout.fragment_service_options;
    public static int item_license=R.layout.item_license;
    public static int list_item_about=R.layout.list_item_about;
    public static int list_item_settings=R.layout.list_item_settings;
    /**
     * mainMenuItem, notificationItem and optionItem read main_menu_item, notification_item and
     * option_item: a camel-case field against an underscored resource name.
     */
    public static int mainMenuItem=R.layout.main_menu_item;
    public static int nav_header=R.layout.nav_header;
    public static int notificationItem=R.layout.notification_item;
    public static int optionItem=R.layout.option_item;
    public static int p=R.layout.p;
    public static int u=R.layout.u;
    public static int x=R.layout.x;
    /**
     * Each field here is static but not final, so it is set during class initialization and is not
     * a compile-time constant; none can serve as a case label in a switch.
     */
    public static int y=R.layout.y;
}
