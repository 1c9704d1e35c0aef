/*
 * Holds view ids, the numbers findViewById compares with the android:id of inflated views, as
 * public static int fields in two blocks. The first block gives each field a literal number
 * written in the source. The second block copies each value from the R.id entry of the same name
 * when the class is first initialized. There are no methods or logic: callers read a field and
 * pass it to a lookup. A literal from the first block finds a view only if the built resources
 * give that view the same number, while the second block follows the build.
 */
package app.resourceids;

import landeto.com.zschromeosapp.R;

/**
 * Final, so it cannot be subclassed; all fields are static, so the class is used only through its
 * name and holds no state beyond these values.
 */
public final class ViewIds {
    /**
     * These literals never follow resource edits. If a layout's ids change, a field here keeps its
     * old number, while a field below such as toolbar picks up the new R.id value on the next
     * build.
     */
    public static int id_7f0900aa=2131296426;
    public static int id_7f0901f6=2131296758;
    public static int id_7f0900ab=2131296427;
    public static int id_7f0901f7=2131296759;
    public static int id_7f0900b1=2131296433;
    public static int id_7f0901f8=2131296760;
    public static int id_7f0900b6=2131296438;
    public static int id_7f09021c=2131296796;
    public static int id_7f0900bc=2131296444;
    public static int id_7f09021d=2131296797;
    public static int id_7f0900d6=2131296470;
    public static int id_7f09021e=2131296798;
    public static int id_7f0900e0=2131296480;
    public static int id_7f090226=2131296806;
    public static int id_7f0900e7=2131296487;
    public static int id_7f090234=2131296820;
    public static int id_7f0900e8=2131296488;
    public static int id_7f090244=2131296836;
    public static int id_7f0900e9=2131296489;
    public static int id_7f090245=2131296837;
    public static int id_7f0900ee=2131296494;
    public static int id_7f090247=2131296839;
    public static int id_7f090104=2131296516;
    public static int id_7f090248=2131296840;
    /**
     * Declarations alternate between two runs of numbers instead of ascending; because no
     * initializer reads another field, reordering these lines changes no value.
     */
    public static int id_7f090113=2131296531;
    public static int id_7f090249=2131296841;
    public static int id_7f09011f=2131296543;
    public static int id_7f09024c=2131296844;
    public static int id_7f090120=2131296544;
    public static int id_7f09024e=2131296846;
    public static int id_7f09012a=2131296554;
    public static int id_7f09025d=2131296861;
    public static int id_7f09012b=2131296555;
    public static int id_7f090263=2131296867;
    public static int id_7f09012f=2131296559;
    public static int id_7f090264=2131296868;
    public static int id_7f090130=2131296560;
    public static int id_7f090266=2131296870;
    public static int id_7f090137=2131296567;
    public static int id_7f090267=2131296871;
    public static int id_7f090138=2131296568;
    public static int id_7f090268=2131296872;
    public static int id_7f09013b=2131296571;
    public static int id_7f090269=2131296873;
    public static int id_7f090157=2131296599;
    public static int id_7f090274=2131296884;
    public static int id_7f09017a=2131296634;
    public static int id_7f090275=2131296885;
    public static int id_7f090183=2131296643;
    public static int id_7f090276=2131296886;
    public static int id_7f09018c=2131296652;
    public static int id_7f090281=2131296897;
    /**
     * Nothing checks that the literals differ from one another, so compare a new one with those
     * already present; two equal values would look up the same view.
     */
    public static int id_7f09000e=2131296270;
    public static int id_7f09018d=2131296653;
    public static int id_7f090282=2131296898;
    public static int id_7f09000f=2131296271;
    public static int id_7f09018e=2131296654;
    public static int id_7f090283=2131296899;
    public static int id_7f090012=2131296274;
    public static int id_7f09018f=2131296655;
    public static int id_7f090285=2131296901;
    public static int id_7f090037=2131296311;
    public static int id_7f090194=2131296660;
    public static int id_7f090038=2131296312;
    public static int id_7f090195=2131296661;
    public static int id_7f09005a=2131296346;
    public static int id_7f0901a6=2131296678;
    public static int id_7f09005e=2131296350;
    public static int id_7f0901a7=2131296679;
    public static int id_7f09005f=2131296351;
    public static int id_7f0901a8=2131296680;
    public static int id_7f090060=2131296352;
    public static int id_7f0901a9=2131296681;
    public static int id_7f090061=2131296353;
    public static int id_7f0901af=2131296687;
    public static int id_7f090062=2131296354;
    public static int id_7f0901b0=2131296688;
    public static int id_7f090074=2131296372;
    public static int id_7f0901b6=2131296694;
    public static int id_7f09007c=2131296380;
    public static int id_7f0901b7=2131296695;
    public static int id_7f09007d=2131296381;
    public static int id_7f0901c2=2131296706;
    public static int id_7f09007e=2131296382;
    public static int id_7f0901c3=2131296707;
    public static int id_7f09007f=2131296383;
    public static int id_7f0901c4=2131296708;
    public static int id_7f090083=2131296387;
    public static int id_7f0901c8=2131296712;
    public static int id_7f090094=2131296404;
    public static int id_7f0901cb=2131296715;
    public static int id_7f090099=2131296409;
    public static int id_7f0901cc=2131296716;
    public static int id_7f09009a=2131296410;
    public static int id_7f0901d6=2131296726;
    public static int id_7f09009c=2131296412;
    public static int id_7f0901d7=2131296727;
    public static int id_7f09009f=2131296415;
    public static int id_7f0901d9=2131296729;
    public static int id_7f0900a0=2131296416;
    public static int id_7f0901da=2131296730;
    public static int id_7f0900a1=2131296417;
    public static int id_7f0901dc=2131296732;
    public static int id_7f0900a6=2131296422;
    public static int id_7f0901f1=2131296753;
    public static int id_7f0900a7=2131296423;
    /**
     * A number that no view in the searched hierarchy carries makes findViewById return null
     * rather than fail, so an out-of-date literal shows up as a null view at run time, not as a
     * build error.
     */
    public static int id_7f0901f5=2131296757;

    /**
     * Names that the code reads, each reading the id that aapt gave the resource in src/main/res.
     * Those values come from the build and need not fall in the range given above.
     */
    public static int A0=R.id.A0;
    /**
     * Each line here names an R.id entry directly, so renaming or removing that android:id in a
     * layout makes this line fail to compile, which catches the change before run time.
     */
    public static int ACTION_SETTINGS=R.id.ACTION_SETTINGS;
    public static int B=R.id.B;
    /**
     * Short names such as B0, D and D0 are separate R.id entries; each field reads only the entry
     * of its own name, so names that differ by a digit give different ids.
     */
    public static int B0=R.id.B0;
    public static int D=R.id.D;
    public static int D0=R.id.D0;
    public static int DETAIL_MESSAGE=R.id.DETAIL_MESSAGE;
    public static int DETAIL_TITLE=R.id.DETAIL_TITLE;
    public static int E0=R.id.E0;
    public static int F0=R.id.F0;
    public static int FRAGMENT_CONTAINER=R.id.FRAGMENT_CONTAINER;
    public static int GRAPH_VIEW=R.id.GRAPH_VIEW;
    public static int J=R.id.J;
    public static int K0=R.id.K0;
    public static int M=R.id.M;
    public static int O=R.id.O;
    public static int O0=R.id.O0;
    public static int P=R.id.P;
    public static int Q=R.id.Q;
    /**
     * SAML_WEBVIEW and saml_web_view, like TOOLBAR and toolbar, are distinct ids, because R names
     * are case-sensitive and the underscores differ. Swapping one for the other looks up a
     * different view or returns null.
     */
    public static int SAML_WEBVIEW=R.id.SAML_WEBVIEW;
    public static int T0=R.id.T0;
    public static int TAB_LAYOUT=R.id.TAB_LAYOUT;
    public static int TOOLBAR=R.id.TOOLBAR;
    public static int V=R.id.V;
    public static int VIEW_PAGER=R.id.VIEW_PAGER;
    public static int W0=R.id.W0;
    public static int Y=R.id.Y;
    public static int Y0=R.id.Y0;
    public static int Z0=R.id.Z0;
    /**
     * The jump from Z0 to a1 follows ASCII order, in which every upper-case letter sorts before
     * any lower-case one; new fields belong where their name sorts.
     */
    public static int a1=R.id.a1;
    public static int aboutTitle=R.id.aboutTitle;
    public static int aboutTitleTwo=R.id.aboutTitleTwo;
    public static int aboutValue=R.id.aboutValue;
    public static int aboutValueTwo=R.id.aboutValueTwo;
    public static int about_recycler=R.id.about_recycler;
    public static int attach_file_button=R.id.attach_file_button;
    public static int attachment_name_text=R.id.attachment_name_text;
    public static int aup_accept_button=R.id.aup_accept_button;
    public static int aup_decline_button=R.id.aup_decline_button;
    public static int aup_web_view=R.id.aup_web_view;
    public static int body_text=R.id.body_text;
    public static int broker_ip_value=R.id.broker_ip_value;
    public static int btn_cancel=R.id.btn_cancel;
    public static int btn_confirm=R.id.btn_confirm;
    /**
     * button_no, button_ok and button_yes are three separate ids, so a layout must carry the exact
     * one a caller looks up; a layout that has only button_ok gives null for the other two
     * lookups.
     */
    public static int button_no=R.id.button_no;
    public static int button_ok=R.id.button_ok;
    public static int button_private_access_toggle=R.id.button_private_access_toggle;
    public static int button_third_party=R.id.button_third_party;
    public static int button_yes=R.id.button_yes;
    public static int button_zcc_license=R.id.button_zcc_license;
    public static int c1=R.id.c1;
    public static int cancel_button=R.id.cancel_button;
    public static int category_spinner=R.id.category_spinner;
    public static int cc_emails_edit_text=R.id.cc_emails_edit_text;
    public static int clear_button=R.id.clear_button;
    public static int company_edit_text=R.id.company_edit_text;
    public static int content_container=R.id.content_container;
    public static int copyright_text=R.id.copyright_text;
    public static int d=R.id.d;
    public static int d0=R.id.d0;
    public static int description_edit_text=R.id.description_edit_text;
    public static int description_help_text=R.id.description_help_text;
    /**
     * dialog_cancel_button, dialog_negative_button and dialog_positive_button sit beside
     * cancel_button, btn_cancel and tvCancel. With so many similar ids, match the field to the id
     * used in the layout rather than to the meaning of its name.
     */
    public static int dialog_cancel_button=R.id.dialog_cancel_button;
    public static int dialog_edit_text=R.id.dialog_edit_text;
    public static int dialog_error_text=R.id.dialog_error_text;
    public static int dialog_message_text=R.id.dialog_message_text;
    public static int dialog_negative_button=R.id.dialog_negative_button;
    public static int dialog_positive_button=R.id.dialog_positive_button;
    public static int dialog_title=R.id.dialog_title;
    public static int drawer_layout=R.id.drawer_layout;
    public static int e0=R.id.e0;
    public static int error_detail=R.id.error_detail;
    public static int filter_spinner=R.id.filter_spinner;
    public static int gw_info_layout=R.id.gw_info_layout;
    public static int h0=R.id.h0;
    public static int j=R.id.j;
    public static int k=R.id.k;
    public static int learn_more=R.id.learn_more;
    public static int learn_more_button=R.id.learn_more_button;
    public static int license_progress=R.id.license_progress;
    public static int license_webview=R.id.license_webview;
    /**
     * Mixed naming styles, camel case as in listItemText and menuItemIcon and underscores as in
     * log_mode_spinner, come straight from the android:id values, since every field in this block
     * shares its R.id name.
     */
    public static int listItemText=R.id.listItemText;
    public static int log_mode_spinner=R.id.log_mode_spinner;
    public static int login_button=R.id.login_button;
    public static int m=R.id.m;
    public static int m0=R.id.m0;
    public static int menuItemIcon=R.id.menuItemIcon;
    public static int menuItemTitle=R.id.menuItemTitle;
    public static int message_text=R.id.message_text;
    public static int n=R.id.n;
    public static int name_edit_text=R.id.name_edit_text;
    public static int nav_about=R.id.nav_about;
    public static int nav_cloud_name=R.id.nav_cloud_name;
    public static int nav_export_logs=R.id.nav_export_logs;
    public static int nav_license_agreement=R.id.nav_license_agreement;
    public static int nav_view=R.id.nav_view;
    public static int notificationDate=R.id.notificationDate;
    public static int notificationText=R.id.notificationText;
    /**
     * notifications_recycler, options_recycler and the other recycler fields are only ids; the
     * type of view a lookup returns depends on the layout, not on this class.
     */
    public static int notifications_recycler=R.id.notifications_recycler;
    public static int notifications_switch=R.id.notifications_switch;
    public static int o=R.id.o;
    public static int optionIcon=R.id.optionIcon;
    public static int optionLabel=R.id.optionLabel;
    public static int options_recycler=R.id.options_recycler;
    public static int p=R.id.p;
    public static int packet_capture_layout=R.id.packet_capture_layout;
    public static int packet_capture_switch=R.id.packet_capture_switch;
    public static int password_field=R.id.password_field;
    public static int priority_spinner=R.id.priority_spinner;
    public static int q=R.id.q;
    public static int r=R.id.r;
    public static int r0=R.id.r0;
    public static int report_button=R.id.report_button;
    public static int return_to_main_button=R.id.return_to_main_button;
    /**
     * rx_bytes and tx_bytes are two ids; reading one in place of the other compiles and runs but
     * fills the wrong view, so check the name against the layout.
     */
    public static int rx_bytes=R.id.rx_bytes;
    public static int saml_web_view=R.id.saml_web_view;
    public static int secure_access_details=R.id.secure_access_details;
    public static int service_status_software_update=R.id.service_status_software_update;
    public static int settingsItemLabel=R.id.settingsItemLabel;
    public static int settings_recycler_view=R.id.settings_recycler_view;
    public static int start_time=R.id.start_time;
    public static int statusTextView=R.id.statusTextView;
    public static int status_icon=R.id.status_icon;
    public static int support_email_text=R.id.support_email_text;
    public static int support_recycler=R.id.support_recycler;
    public static int system_authentication_warning=R.id.system_authentication_warning;
    public static int textViewDescription=R.id.textViewDescription;
    public static int textView_state=R.id.textView_state;
    public static int text_view_auth_status=R.id.text_view_auth_status;
    public static int textview_network_status=R.id.textview_network_status;
    public static int textview_service_name=R.id.textview_service_name;
    public static int third_party_list=R.id.third_party_list;
    public static int toolbar=R.id.toolbar;
    public static int troubleshoot_recycler=R.id.troubleshoot_recycler;
    public static int tvCancel=R.id.tvCancel;
    public static int tvConfirm=R.id.tvConfirm;
    public static int tvDialogMessage=R.id.tvDialogMessage;
    public static int tx_bytes=R.id.tx_bytes;
    public static int txt_clear_message=R.id.txt_clear_message;
    public static int txt_message=R.id.txt_message;
    public static int username_field=R.id.username_field;
    /**
     * Like the other one-letter names, v, w and x read R.id entries of the same name and hold only
     * the number the build assigns.
     */
    public static int v=R.id.v;
    public static int version_text=R.id.version_text;
    public static int w=R.id.w;
    public static int web_view=R.id.web_view;
    public static int x=R.id.x;
    /**
     * Like every field in this block, zpa_reauth_switch is a static non-final int set when the
     * class initializes, so it is not a compile-time constant and cannot be a switch case label.
     */
    public static int zpa_reauth_switch=R.id.zpa_reauth_switch;
}
