package com.coloros.sharescreen;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_andis_logo = 2131231605;
        public static final int ic_andis_more = 2131231606;
        public static final int ic_arrow = 2131231607;
        public static final int ic_launcher_share_screen = 2131231626;
        public static final int ic_launcher_share_screen2 = 2131231627;
        public static final int ic_setting = 2131231652;
        public static final int icon_arrow = 2131231657;
        public static final int icon_top_tip = 2131231658;
        public static final int screen_share_icon_off = 2131231716;
        public static final int screen_share_icon_on = 2131231717;
        public static final int settings_wireless_more_icon = 2131231719;
        public static final int top_tip_drawable = 2131231752;
        public static final int vd_main_description = 2131231753;
        public static final int vd_main_description_tablet = 2131231754;
        public static final int vd_user_guide_description = 2131231755;
        public static final int vd_user_guide_description_tablet = 2131231756;
        public static final int bottom_bar_background = 2131231349;
        public static final int coui_icon_device_otg_connect = 2131231757;
        public static final int coui_icon_topmenu_close = 2131231758;
        public static final int couipopuplist_bg = 2131231759;
        public static final int ic_accessibility_pad_new = 2131231760;
        public static final int ic_share_screen_control_center_button_black = 2131231761;
        public static final int ic_share_screen_control_center_button_white = 2131231762;
        public static final int sharescreen = 2131231763;
        public static final int transparent_activity_app_icon = 2131231764;

        private drawable() {
        }
    }

    public static final class id {
        public static final int about_app_icon = 2131361810;
        public static final int about_app_name = 2131361811;
        public static final int about_app_version = 2131361812;
        public static final int about_case_number = 2131361813;
        public static final int andis_more = 2131361881;
        public static final int assignment = 2131361893;
        public static final int btn_confirm = 2131361918;
        public static final int container = 2131361979;
        public static final int content_ll = 2131361984;
        public static final int coordinator = 2131361987;
        public static final int coui_preference = 2131362005;
        public static final int customLinearLayoutForList = 2131362020;
        public static final int desc_pic = 2131362039;
        public static final int description = 2131362040;
        public static final int description_img = 2131362041;
        public static final int design_bottom_sheet = 2131362042;
        public static final int function_link_share = 2131362128;
        public static final int go_login_bottom_sheet_toolbar = 2131362131;
        public static final int id_top_tip = 2131362161;
        public static final int img_layout = 2131362166;
        public static final int img_red_dot = 2131362167;
        public static final int item_setting = 2131362192;
        public static final int jump_icon_red_dot = 2131362206;
        public static final int messageLayout = 2131362270;
        public static final int ok_action = 2131362338;
        public static final int panel_outside = 2131362358;
        public static final int preference_header = 2131362395;
        public static final int scroll_layout = 2131362455;
        public static final int scroll_text = 2131362456;
        public static final int small_land_btn_confirm = 2131362503;
        public static final int small_land_btn_exit = 2131362504;
        public static final int small_land_button_layout = 2131362505;
        public static final int statement_protocol = 2131362532;
        public static final int subtitle = 2131362541;
        public static final int tip3_tv = 2131362596;
        public static final int top_app_name = 2131362607;
        public static final int top_icon = 2131362609;
        public static final int top_scroll_layout = 2131362610;
        public static final int top_summary = 2131362611;
        public static final int top_tip = 2131362612;
        public static final int top_title_layout = 2131362613;
        public static final int touch_outside = 2131362614;
        public static final int tv_notice_content = 2131362637;
        public static final int tv_update_time = 2131362645;
        public static final int tv_version = 2131362646;
        public static final int txt_exit = 2131362649;
        public static final int txt_statement = 2131362651;
        public static final int image = 2131362693;
        public static final int logo_view = 2131362694;
        public static final int popup_menu_text = 2131362695;
        public static final int setting_version = 2131362696;
        public static final int settings = 2131362697;
        public static final int text = 2131362698;
        public static final int text_icp_record = 2131362699;
        public static final int topTip = 2131362700;

        private id() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099830;
        public static final int colorPrimary = 2131099831;
        public static final int colorPrimaryDark = 2131099832;
        public static final int description_text_color = 2131101010;
        public static final int linker_text_color = 2131101101;
        public static final int notice_text_color = 2131101576;
        public static final int open_source_color = 2131101579;
        public static final int setting_menu_color = 2131101622;
        public static final int top_tip_background = 2131101695;
        public static final int top_tip_frame = 2131101696;
        public static final int top_tip_text_color = 2131101697;
        public static final int top_tips_content_text_color = 2131101698;
        public static final int top_tips_icon_color = 2131101699;
        public static final int color_share_screen_navigation_bar = 2131101714;
        public static final int couiColorPrimaryNeutralRed = 2131101715;
        public static final int coui_color_hyperlinks = 2131101716;
        public static final int enhance_text_color = 2131101717;

        private color() {
        }
    }

    public static final class string {
        public static final int about = 2131820572;
        public static final int about_page_title = 2131820573;
        public static final int about_page_version = 2131820574;
        public static final int accept = 2131820578;
        public static final int accept_notice = 2131820579;
        public static final int accept_unfamiliar_number_with_caution = 2131820580;
        public static final int account_login_for_remote_assist = 2131820581;
        public static final int account_login_for_share_screen = 2131820582;
        public static final int account_login_for_share_screen1 = 2131820583;
        public static final int account_login_for_share_screen2 = 2131820584;
        public static final int account_login_title = 2131820585;
        public static final int account_login_title1 = 2131820586;
        public static final int account_login_title2 = 2131820587;
        public static final int account_login_to = 2131820588;
        public static final int activating_input = 2131820589;
        public static final int admit_and_use = 2131820590;
        public static final int agree = 2131820591;
        public static final int allow_control_dialog_btn_auth = 2131820592;
        public static final int allow_screen_control = 2131820593;
        public static final int allow_screen_control_content_new = 2131820594;
        public static final int allow_screen_control_content_new1 = 2131820595;
        public static final int allow_screen_control_new = 2131820596;
        public static final int allow_screen_control_other_now = 2131820597;
        public static final int allow_screen_control_title = 2131820598;
        public static final int allow_who_invite = 2131820599;
        public static final int already_stop_share_in_one_app_toast = 2131820600;
        public static final int already_the_newest = 2131820601;
        public static final int anyone = 2131820603;
        public static final int app_case_number = 2131820604;
        public static final int app_name = 2131820605;
        public static final int app_privacy_statement_title = 2131820606;
        public static final int app_share_quit_share_tip = 2131820607;
        public static final int app_statement_content_new = 2131820608;
        public static final int app_statement_title = 2131820609;
        public static final int app_statement_title2 = 2131820610;
        public static final int app_statement_title_new = 2131820611;
        public static final int app_statement_title_user_should_know = 2131820612;
        public static final int apply_get_params_fail = 2131820614;
        public static final int appplatform_key = 2131820615;
        public static final int ask_for_screen_control_title = 2131820616;
        public static final int ask_for_screen_control_title_new = 2131820617;
        public static final int assistance_app_statement_content = 2131820618;
        public static final int assistance_app_statement_new = 2131820619;
        public static final int assistance_app_statement_new1 = 2131820620;
        public static final int assistance_app_statement_new2 = 2131820621;
        public static final int assistance_app_statement_new3 = 2131820622;
        public static final int assistance_app_statement_new4 = 2131820623;
        public static final int assistance_app_statement_phone = 2131820624;
        public static final int assistance_app_statement_tablet = 2131820625;
        public static final int assistance_assist_others_summary = 2131820626;
        public static final int assistance_assist_others_summary_new = 2131820627;
        public static final int assistance_assist_others_summary_new2 = 2131820628;
        public static final int assistance_assist_others_title = 2131820629;
        public static final int assistance_busy_in_assistance_retry = 2131820630;
        public static final int assistance_confirm_by_voice_notice = 2131820631;
        public static final int assistance_confirm_login_account_before_use = 2131820632;
        public static final int assistance_connection_interrupt = 2131820633;
        public static final int assistance_continue = 2131820634;
        public static final int assistance_continue_accept = 2131820635;
        public static final int assistance_controlled_by_other = 2131820636;
        public static final int assistance_end_assist = 2131820637;
        public static final int assistance_end_assisting = 2131820638;
        public static final int assistance_failed = 2131820639;
        public static final int assistance_function_instroduction = 2131820640;
        public static final int assistance_function_instroduction_new = 2131820641;
        public static final int assistance_in_assisting = 2131820642;
        public static final int assistance_invitation_guide_instructions_1 = 2131820643;
        public static final int assistance_login_guide = 2131820644;
        public static final int assistance_mobile_network_notice = 2131820645;
        public static final int assistance_name = 2131820646;
        public static final int assistance_open_audio = 2131820647;
        public static final int assistance_other_need_assist = 2131820648;
        public static final int assistance_other_request_control = 2131820649;
        public static final int assistance_other_request_control_new = 2131820650;
        public static final int assistance_other_request_control_new2 = 2131820651;
        public static final int assistance_other_side_cancle = 2131820652;
        public static final int assistance_other_side_is_busy = 2131820653;
        public static final int assistance_other_side_is_stranger = 2131820654;
        public static final int assistance_other_side_open_voice = 2131820655;
        public static final int assistance_receive_invitation = 2131820656;
        public static final int assistance_request_assistance_summary = 2131820657;
        public static final int assistance_request_assistance_summary_new = 2131820658;
        public static final int assistance_request_assistance_summary_new2 = 2131820659;
        public static final int assistance_request_assistance_title = 2131820660;
        public static final int assistance_send_sms_content = 2131820661;
        public static final int assistance_stranger_warning = 2131820662;
        public static final int assistance_stranger_warning_new = 2131820663;
        public static final int assistance_user_guide_message_1 = 2131820664;
        public static final int assistance_user_guide_message_2 = 2131820665;
        public static final int assistance_user_guide_message_2_new = 2131820666;
        public static final int assistance_user_guide_message_3 = 2131820667;
        public static final int assistance_user_guide_message_4 = 2131820668;
        public static final int assistance_user_guide_title_2 = 2131820669;
        public static final int assisting = 2131820670;
        public static final int attention_only_support_above_os_11 = 2131820671;
        public static final int auth_get_phone_fail = 2131820672;
        public static final int auth_other_side_control_my_phone = 2131820673;
        public static final int auth_other_side_control_my_phone2 = 2131820674;
        public static final int auth_success = 2131820675;
        public static final int authorization = 2131820676;
        public static final int authorizing = 2131820677;
        public static final int bottom_sheet_behavior = 2131820679;
        public static final int button_cancel = 2131820681;
        public static final int button_sms_invite = 2131820682;
        public static final int call_back = 2131820686;
        public static final int call_by_phone = 2131820687;
        public static final int call_phone = 2131820695;
        public static final int cannot_invite_because_not_contacts = 2131820696;
        public static final int cannot_invite_because_other_side_forbid = 2131820697;
        public static final int cant_receive_invitation_when_calling = 2131820698;
        public static final int cant_send_invitation_when_calling = 2131820699;
        public static final int channel_default = 2131820700;
        public static final int channel_on_inviting = 2131820701;
        public static final int channel_receive_invite = 2131820702;
        public static final int close_other_before_open = 2131820709;
        public static final int cloud_copyright_info_share_screen = 2131820710;
        public static final int cloud_copyright_share_screen = 2131820711;
        public static final int collect_info_function_link_share = 2131820712;
        public static final int collect_info_time = 2131820713;
        public static final int collect_info_tip = 2131820714;
        public static final int collect_info_tip_update_time = 2131820715;
        public static final int collect_info_version = 2131820716;
        public static final int color_support_value = 2131820727;
        public static final int common_invitation_guide_instructions_2 = 2131820728;
        public static final int complete = 2131820729;
        public static final int connecting = 2131820730;
        public static final int connection_and_sharing = 2131820731;
        public static final int connection_interrupt = 2131820732;
        public static final int contacter_only = 2131820733;
        public static final int contacts = 2131820734;
        public static final int continue_share = 2131820735;
        public static final int control_other_screen = 2131820736;
        public static final int control_other_screen2 = 2131820737;
        public static final int control_other_screen_new = 2131820738;
        public static final int control_other_screen_new2 = 2131820739;
        public static final int control_other_toast = 2131820740;
        public static final int control_other_toast_new = 2131820741;
        public static final int control_other_toast_new2 = 2131820742;
        public static final int convenient_tools = 2131820743;
        public static final int copy_phone_number = 2131820745;
        public static final int current_account_phonenumber_not_same = 2131820788;
        public static final int delete_history_record = 2131820791;
        public static final int deny = 2131820792;
        public static final int device_connectivity = 2131820793;
        public static final int disable_all_tip_other_side_closed = 2131820802;
        public static final int disable_all_tip_summary = 2131820803;
        public static final int dont_notify_again = 2131820804;
        public static final int end = 2131820805;
        public static final int end_net_error = 2131820806;
        public static final int end_screen_share = 2131820807;
        public static final int end_sharing = 2131820808;
        public static final int ensure_app_installed_and_coloros_version_above_os_11 = 2131820809;
        public static final int ensure_coloros_version_and_app_installed = 2131820810;
        public static final int ensure_to_watch_other_screen = 2131820811;
        public static final int error_number_hint = 2131820813;
        public static final int everyone = 2131820814;
        public static final int exit = 2131820815;
        public static final int float_wait_answer = 2131820823;
        public static final int fullscreen = 2131820824;
        public static final int function_default_on = 2131820825;
        public static final int gesture_tip_dialog_title = 2131820826;
        public static final int go_to_login = 2131820830;
        public static final int help_and_feedback = 2131820831;
        public static final int hide_banner_usage_tips = 2131820832;
        public static final int hide_notification = 2131820834;
        public static final int hide_notification_tips = 2131820835;
        public static final int hide_notification_tips2 = 2131820836;
        public static final int history_record = 2131820837;
        public static final int how_to_use_share_screen = 2131820838;
        public static final int ignore_text = 2131820840;
        public static final int in_sharing_what = 2131820841;
        public static final int input_number_hint = 2131820842;
        public static final int input_phone_number = 2131820843;
        public static final int instructions = 2131820844;
        public static final int invate_to_watch_your_screen = 2131820845;
        public static final int invate_you_to_watch_screen = 2131820846;
        public static final int invitation_again = 2131820847;
        public static final int invitation_click_link_tips = 2131820848;
        public static final int invitation_failed = 2131820849;
        public static final int invitation_failed_to_link = 2131820850;
        public static final int invitation_link = 2131820851;
        public static final int invitation_link_message_tips2 = 2131820852;
        public static final int invitation_link_message_tips3 = 2131820853;
        public static final int invitation_link_tips = 2131820854;
        public static final int invite_button = 2131820855;
        public static final int invite_cannot_cause_not_in_contact = 2131820856;
        public static final int invite_cannot_cause_other_forbid = 2131820857;
        public static final int invite_fail_message = 2131820858;
        public static final int invite_fail_retry = 2131820859;
        public static final int invite_fail_send_sms = 2131820860;
        public static final int invite_fail_send_sms_please = 2131820861;
        public static final int invite_no_response = 2131820862;
        public static final int invite_other_side_not_login = 2131820863;
        public static final int invite_sms_fail_retry = 2131820864;
        public static final int invite_times_reach_limit = 2131820865;
        public static final int jump_to_open = 2131820868;
        public static final int keep_share_and_back_to_home = 2131820869;
        public static final int known = 2131820872;
        public static final int launcher_shortcut = 2131820874;
        public static final int login_fail = 2131820876;
        public static final int login_guide_correct = 2131820877;
        public static final int login_guide_correct1 = 2131820878;
        public static final int login_guide_correct2 = 2131820879;
        public static final int login_kick_off = 2131820880;
        public static final int login_kick_off1 = 2131820881;
        public static final int login_kick_off2 = 2131820882;
        public static final int login_token_invalid = 2131820883;
        public static final int login_token_invalid1 = 2131820884;
        public static final int login_token_invalid2 = 2131820885;
        public static final int menu_title_disable = 2131820923;
        public static final int menu_title_enable = 2131820924;
        public static final int microphone = 2131820925;
        public static final int microphone_tip1 = 2131820926;
        public static final int missed_invitation = 2131820928;
        public static final int mobile_network_notice = 2131820931;
        public static final int mute = 2131820970;
        public static final int need_open_permission_body = 2131820971;
        public static final int need_open_permission_body1 = 2131820972;
        public static final int need_open_permission_title = 2131820973;
        public static final int network_issue_reconnecting = 2131820974;
        public static final int network_unstable_loading = 2131820979;
        public static final int network_unstable_now = 2131820980;
        public static final int no_network = 2131820981;
        public static final int no_response_tips = 2131820985;
        public static final int none = 2131820986;
        public static final int not_login_this_account = 2131820987;
        public static final int notice_poor_network = 2131820989;
        public static final int notice_poor_network_new = 2131820990;
        public static final int notification_banner_off_channel_title = 2131820991;
        public static final int notification_banner_on_channel_title = 2131820992;
        public static final int notification_normal_channel_title = 2131820993;
        public static final int notification_ongoing_no_banner_channel_title = 2131820994;
        public static final int notification_ongoing_with_banner_channel_title = 2131820995;
        public static final int open_and_close_other = 2131820996;
        public static final int open_bluetooth_permission_content = 2131820997;
        public static final int open_bluetooth_permission_content1 = 2131820998;
        public static final int open_bluetooth_permission_title = 2131820999;
        public static final int open_contact_and_bluetooth_permission_content = 2131821000;
        public static final int open_contact_permission_body = 2131821001;
        public static final int open_contact_permission_body1 = 2131821002;
        public static final int open_contact_permission_title = 2131821003;
        public static final int open_mic_and_bluetooth_permission_content = 2131821004;
        public static final int open_mic_and_contact_permission_body = 2131821005;
        public static final int open_mic_and_contact_permission_title = 2131821006;
        public static final int open_mic_contact_and_bluetooth_permission_content = 2131821007;
        public static final int open_mic_permission_content = 2131821008;
        public static final int open_mic_permission_content1 = 2131821009;
        public static final int open_mic_permission_title = 2131821010;
        public static final int open_notification_permission_content = 2131821011;
        public static final int open_notification_permission_title = 2131821012;
        public static final int open_ovelay_permission_content_dialog = 2131821013;
        public static final int open_ovelay_permission_content_notice = 2131821014;
        public static final int open_ovelay_permission_title = 2131821015;
        public static final int open_phone_permission_body = 2131821016;
        public static final int open_phone_permission_title = 2131821017;
        public static final int open_sms_permission_body = 2131821018;
        public static final int open_sms_permission_title = 2131821019;
        public static final int open_source_statement = 2131821020;
        public static final int operate_tracing = 2131821021;
        public static final int operation_trace_tip1 = 2131821022;
        public static final int osdk_security_code = 2131821023;
        public static final int other_close_control_toast = 2131821024;
        public static final int other_close_control_toast_new = 2131821025;
        public static final int other_control_my_phone = 2131821026;
        public static final int other_control_my_phone_new = 2131821027;
        public static final int other_control_screen_status = 2131821028;
        public static final int other_control_screen_status_new1 = 2131821029;
        public static final int other_control_screen_status_new2 = 2131821030;
        public static final int other_disable_remote_control = 2131821031;
        public static final int other_look_at_my_screen = 2131821032;
        public static final int other_refuse_remote_control = 2131821033;
        public static final int other_res_use_screen = 2131821034;
        public static final int other_side_canceled = 2131821035;
        public static final int other_stranger_and_agree_with_caution = 2131821036;
        public static final int other_using_input = 2131821037;
        public static final int other_watch_screen_status = 2131821038;
        public static final int other_watch_screen_status_new = 2131821039;
        public static final int panel_entrance_share_in_one_app = 2131821040;
        public static final int panel_entrance_watch_other_screen = 2131821041;
        public static final int panel_summary_who_in_watching = 2131821042;
        public static final int panel_title_in_sharing = 2131821043;
        public static final int panel_title_sharing_screen = 2131821044;
        public static final int panel_toast_back_to_close = 2131821045;
        public static final int panel_toast_click_outside_to_close = 2131821046;
        public static final int panel_toast_drop_down_to_close = 2131821047;
        public static final int perm_self_dialog_combine_summary = 2131821053;
        public static final int perm_self_dialog_combine_summary_contact = 2131821054;
        public static final int perm_self_dialog_combine_summary_mic = 2131821055;
        public static final int perm_self_dialog_combine_title = 2131821056;
        public static final int perm_self_dialog_contact = 2131821057;
        public static final int perm_self_dialog_mic = 2131821058;
        public static final int perm_self_dialog_notification = 2131821059;
        public static final int perm_self_dialog_summary_contact = 2131821060;
        public static final int perm_self_dialog_summary_mic = 2131821061;
        public static final int perm_self_dialog_summary_notification = 2131821062;
        public static final int perm_self_dialog_title = 2131821063;
        public static final int perm_system_dialog_tip_bluetooth = 2131821064;
        public static final int perm_system_dialog_tip_contact = 2131821065;
        public static final int perm_system_dialog_tip_image = 2131821066;
        public static final int perm_system_dialog_tip_mic = 2131821067;
        public static final int perm_system_dialog_tip_notification = 2131821068;
        public static final int permission_key = 2131821069;
        public static final int phone_invite = 2131821072;
        public static final int please_input = 2131821073;
        public static final int pref_title_collect_info_list = 2131821076;
        public static final int pref_title_privacy = 2131821077;
        public static final int pref_title_privacy_policy = 2131821078;
        public static final int press_again_to_exit_fullscreen = 2131821080;
        public static final int privacy_policy_content_new = 2131821081;
        public static final int privacy_policy_tip = 2131821082;
        public static final int privacy_policy_title = 2131821083;
        public static final int receive_invitation = 2131821084;
        public static final int receive_other_side_want_watch_screen = 2131821085;
        public static final int receive_sms_info = 2131821086;
        public static final int receive_whos_invitation = 2131821087;
        public static final int receiver_is_busying = 2131821088;
        public static final int reconnecting = 2131821089;
        public static final int reconnection_success = 2131821090;
        public static final int refuse = 2131821093;
        public static final int refuse_msg = 2131821094;
        public static final int remote_assistance_guide = 2131821095;
        public static final int remote_assistance_name = 2131821096;
        public static final int remote_control = 2131821097;
        public static final int remote_control_tip1 = 2131821098;
        public static final int remote_control_tip2 = 2131821099;
        public static final int remote_lock_screen = 2131821100;
        public static final int request_other_allow_screen_control_content = 2131821101;
        public static final int request_other_allow_screen_control_content2 = 2131821102;
        public static final int request_other_allow_screen_control_title = 2131821103;
        public static final int request_send_sms_message_brand = 2131821104;
        public static final int retract_screen_control = 2131821105;
        public static final int retry = 2131821106;
        public static final int retry_after_finish_sharing = 2131821107;
        public static final int retry_later_for_busy = 2131821108;
        public static final int retry_later_when_calling = 2131821109;
        public static final int room_link_expire = 2131821110;
        public static final int room_link_invalid = 2131821111;
        public static final int same_number_of_src_and_target = 2131821113;
        public static final int same_number_of_src_and_target1 = 2131821114;
        public static final int screen_capture_stopped = 2131821128;
        public static final int screen_share_fail = 2131821129;
        public static final int screen_sharing = 2131821130;
        public static final int screenshare_invitation_guide_instructions_1 = 2131821131;
        public static final int send = 2131821134;
        public static final int send_and_wait_accept = 2131821135;
        public static final int send_invitation_link = 2131821136;
        public static final int send_invite = 2131821137;
        public static final int send_loading = 2131821138;
        public static final int send_sms_already = 2131821139;
        public static final int send_sms_invite_new = 2131821140;
        public static final int send_sms_to_other = 2131821141;
        public static final int send_sms_to_other_correct = 2131821142;
        public static final int sending_status = 2131821143;
        public static final int setting_title = 2131821144;
        public static final int share = 2131821145;
        public static final int share_already_end = 2131821146;
        public static final int share_assistant = 2131821147;
        public static final int share_assistant_tip1 = 2131821148;
        public static final int share_in_app_viewer_cant_exit = 2131821149;
        public static final int share_in_one_app_fail = 2131821150;
        public static final int share_my_screen = 2131821151;
        public static final int share_new = 2131821152;
        public static final int share_not_support = 2131821153;
        public static final int share_ongoing_other_no_banner_privacy = 2131821154;
        public static final int share_ongoing_other_switch_role = 2131821155;
        public static final int share_ongoing_switch_role_to_other = 2131821156;
        public static final int share_only_current_app = 2131821157;
        public static final int share_screen_content = 2131821158;
        public static final int share_screen_control_title = 2131821159;
        public static final int share_screen_copy = 2131821160;
        public static final int share_screen_copy_success = 2131821161;
        public static final int share_screen_description = 2131821162;
        public static final int share_screen_description1 = 2131821163;
        public static final int share_screen_name = 2131821164;
        public static final int share_screen_search_subtitle = 2131821165;
        public static final int share_screen_verify_code_error = 2131821166;
        public static final int share_support_above_os8 = 2131821167;
        public static final int share_type_not_support = 2131821168;
        public static final int sharing = 2131821169;
        public static final int slide_from_top_show_control_menu = 2131821170;
        public static final int slide_from_top_show_control_menu_new = 2131821171;
        public static final int sms_invite_content = 2131821172;
        public static final int sms_invite_content_correct = 2131821173;
        public static final int sms_invite_notice = 2131821174;
        public static final int sms_invite_notice_correct = 2131821175;
        public static final int speech_share_screen_hide_notice_close = 2131821176;
        public static final int speech_share_screen_hide_notice_open = 2131821177;
        public static final int speech_share_screen_hide_notice_setting_page = 2131821178;
        public static final int speech_share_screen_hide_notice_settings = 2131821179;
        public static final int speech_share_screen_invitation_range = 2131821180;
        public static final int speech_share_screen_invitation_range_set = 2131821181;
        public static final int speech_share_screen_permit_query = 2131821182;
        public static final int speech_share_screen_permit_set = 2131821183;
        public static final int speech_share_screen_setting_page = 2131821184;
        public static final int ss_protocol_statement = 2131821185;
        public static final int ss_statement_addition_content = 2131821186;
        public static final int ss_statement_addition_title = 2131821187;
        public static final int ss_statement_exit = 2131821188;
        public static final int ss_statement_full_content1 = 2131821189;
        public static final int ss_statement_full_content2 = 2131821190;
        public static final int ss_statement_full_content3 = 2131821191;
        public static final int ss_statement_full_content_tablet1 = 2131821192;
        public static final int ss_statement_full_content_tablet2 = 2131821193;
        public static final int ss_statement_full_content_tablet3 = 2131821194;
        public static final int ss_statement_go_privacy_policy = 2131821195;
        public static final int ss_statement_not_admit = 2131821196;
        public static final int ss_statement_not_admit_and_exit = 2131821197;
        public static final int ss_statement_return = 2131821198;
        public static final int ss_statement_start_use = 2131821199;
        public static final int ss_statement_still_use_base_content1 = 2131821200;
        public static final int ss_statement_still_use_base_content2 = 2131821201;
        public static final int ss_statement_still_use_base_title = 2131821202;
        public static final int ss_statement_use_base_content1 = 2131821203;
        public static final int ss_statement_use_base_content2 = 2131821204;
        public static final int ss_statement_use_base_title = 2131821205;
        public static final int ss_top_summary = 2131821206;
        public static final int ss_top_tip = 2131821207;
        public static final int start_share = 2131821208;
        public static final int start_share_in_one_app = 2131821209;
        public static final int start_share_in_one_app1 = 2131821210;
        public static final int start_sharing_screen = 2131821211;
        public static final int stop_share = 2131821213;
        public static final int stop_share_in_one_app = 2131821214;
        public static final int stop_share_in_one_app1 = 2131821215;
        public static final int stop_watch_other_and_share = 2131821216;
        public static final int strange_number = 2131821217;
        public static final int sure = 2131821224;
        public static final int swipe_tip_for_exit_fullscreen = 2131821225;
        public static final int switch_role_canceled = 2131821229;
        public static final int switch_role_confirm = 2131821230;
        public static final int switch_role_confirm2 = 2131821231;
        public static final int switch_role_confirm3 = 2131821232;
        public static final int switch_role_hide_banner = 2131821233;
        public static final int switch_role_instruction = 2131821234;
        public static final int switch_role_other_ask_switch = 2131821235;
        public static final int switch_role_other_ask_switch_2 = 2131821236;
        public static final int switch_role_other_canceled = 2131821237;
        public static final int switch_role_other_deny = 2131821238;
        public static final int switch_role_other_side_disagree = 2131821239;
        public static final int switch_role_switch_to_other = 2131821240;
        public static final int switch_role_switching = 2131821241;
        public static final int switch_role_title = 2131821242;
        public static final int switch_role_title_new = 2131821243;
        public static final int switch_role_too_frequent = 2131821244;
        public static final int switch_role_waiting_confirm = 2131821245;
        public static final int tip_back_to_desktop_watch_all = 2131821249;
        public static final int tip_only_watch_one_app2 = 2131821250;
        public static final int tip_private_cannot_operate_slave = 2131821251;
        public static final int tip_private_master_cannot_operate = 2131821252;
        public static final int tip_stop_app_share_watch_all2 = 2131821253;
        public static final int to_download = 2131821254;
        public static final int uninstalled_download_to_use = 2131821279;
        public static final int update_now = 2131821280;
        public static final int url_invite_cancel_tips = 2131821281;
        public static final int url_invite_canceled = 2131821282;
        public static final int url_invite_card_summary = 2131821283;
        public static final int url_invite_card_title = 2131821284;
        public static final int url_invite_confirm_to_cancel2 = 2131821285;
        public static final int url_invite_enter = 2131821286;
        public static final int url_invite_expired = 2131821287;
        public static final int url_invite_know_more = 2131821288;
        public static final int url_invite_launch_fail = 2131821289;
        public static final int url_invite_launch_fail_in_sharing = 2131821290;
        public static final int url_invite_launch_fail_other_in_sharing = 2131821291;
        public static final int url_invite_panel_item_mms = 2131821292;
        public static final int url_invite_panel_item_more = 2131821293;
        public static final int url_invite_panel_item_wx = 2131821294;
        public static final int url_invite_panel_summary = 2131821295;
        public static final int url_invite_send_again = 2131821296;
        public static final int url_invite_stop_timer_count = 2131821297;
        public static final int url_invite_support_brand_tips2 = 2131821298;
        public static final int url_invite_support_os_version_tip = 2131821299;
        public static final int url_invite_to_cancel = 2131821300;
        public static final int url_invite_to_continue_wait = 2131821301;
        public static final int url_invite_verify = 2131821302;
        public static final int url_invite_verify_code = 2131821303;
        public static final int url_invite_verify_code_error = 2131821304;
        public static final int url_invite_verify_panel_summary1 = 2131821305;
        public static final int url_invite_verify_panel_title = 2131821306;
        public static final int url_invite_verify_times_exceed = 2131821307;
        public static final int url_invite_verifying_phone_no = 2131821308;
        public static final int url_invite_work_in_30_min = 2131821309;
        public static final int usage_other_side_not_auth = 2131821310;
        public static final int usage_other_side_version_low = 2131821311;
        public static final int usage_other_side_where_to_auth = 2131821312;
        public static final int usage_share_or_watch = 2131821313;
        public static final int usage_share_panel = 2131821314;
        public static final int usage_share_to_another_phone = 2131821315;
        public static final int use_share_screen_tip1 = 2131821316;
        public static final int use_share_screen_tip2 = 2131821317;
        public static final int use_share_screen_tip3 = 2131821318;
        public static final int user_guide = 2131821319;
        public static final int user_guide_message_1 = 2131821320;
        public static final int user_guide_message_2 = 2131821321;
        public static final int user_guide_message_2_new = 2131821322;
        public static final int user_guide_message_3 = 2131821323;
        public static final int user_guide_message_4 = 2131821324;
        public static final int user_guide_title_1 = 2131821325;
        public static final int user_guide_title_2 = 2131821326;
        public static final int user_guide_title_2_new = 2131821327;
        public static final int user_guide_title_3 = 2131821328;
        public static final int user_notice = 2131821330;
        public static final int version_code = 2131821333;
        public static final int wait_accept = 2131821334;
        public static final int wait_time_out = 2131821335;
        public static final int waiting_for_connected = 2131821336;
        public static final int waiting_for_other_agreement = 2131821337;
        public static final int waiting_for_send_share = 2131821338;
        public static final int watch_another_screen = 2131821339;
        public static final int watch_other_screen = 2131821340;
        public static final int watch_other_screen_tip1 = 2131821341;
        public static final int watch_the_other_screen = 2131821342;
        public static final int about_preference_fragment_description = 2131821343;
        public static final int app_version = 2131821344;
        public static final int copied = 2131821345;
        public static final int copy = 2131821346;
        public static final int dialog_tip_summary_overlay = 2131821347;
        public static final int dialog_tip_summary_permission = 2131821348;
        public static final int dialog_tip_title_permission = 2131821349;
        public static final int dialog_title_of_welcome = 2131821350;
        public static final int how_to_use_expand = 2131821352;
        public static final int latest_version = 2131821353;
        public static final int multi_window = 2131821354;
        public static final int no_network_share_screen_short_toast = 2131821355;
        public static final int open_source_statement_title = 2131821356;
        public static final int operate_mode_about_string = 2131821357;
        public static final int personal_information_change_date = 2131821358;
        public static final int personal_information_change_date_tips = 2131821359;
        public static final int personal_information_product_version = 2131821360;
        public static final int personal_information_top_tips_five_part = 2131821361;
        public static final int privacy_and_permission_statement = 2131821362;
        public static final int quick_share_scan_qr_code = 2131821363;
        public static final int screen_share = 2131821364;
        public static final int share_from_other_end_content = 2131821365;
        public static final int share_invalid_params_hint = 2131821366;
        public static final int share_screen_approve_text = 2131821367;
        public static final int share_screen_cloud_sync_complete = 2131821368;
        public static final int share_screen_control_center_title = 2131821369;
        public static final int share_screen_feature_name_share = 2131821370;
        public static final int share_screen_has_shared = 2131821371;
        public static final int share_screen_key_version_updateable = 2131821372;
        public static final int share_screen_product_name = 2131821373;
        public static final int share_screen_statement_intro = 2131821374;
        public static final int share_screen_toast_loading_progress = 2131821375;
        public static final int share_screen_toast_no_network = 2131821376;
        public static final int sharescreen = 2131821377;
        public static final int sharescreen_login_dialog_button_title = 2131821378;
        public static final int sharescreen_login_dialog_content_message = 2131821379;
        public static final int sharescreen_login_dialog_title_message = 2131821380;
        public static final int sharescreen_responder_in_sharing = 2131821381;
        public static final int sharescreen_userinfo_is_expired = 2131821382;
        public static final int sharing_other_screen = 2131821383;
        public static final int str_support_info = 2131821384;
        public static final int string_about_ing = 2131821385;
        public static final int system_overlays_permission_title = 2131821386;
        public static final int use_help = 2131821387;
        public static final int voice_close_successful = 2131821388;
        public static final int voice_hide_notification = 2131821389;
        public static final int voice_modify_successful = 2131821390;
        public static final int voice_no_found_range = 2131821391;
        public static final int voice_no_notice_permission = 2131821392;
        public static final int voice_not_support = 2131821393;
        public static final int voice_open_successful = 2131821394;
        public static final int voice_please_open_in_phone = 2131821395;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886129;
        public static final int AssignmentLocal = 2131886132;
        public static final int InitatorMainScreenStyle = 2131886585;
        public static final int TextMedium = 2131886936;
        public static final int TextNormal = 2131886937;
        public static final int TextNormalGray = 2131886938;
        public static final int TextRegular = 2131886939;
        public static final int TextTitle = 2131886940;
        public static final int TextTitleSmall = 2131886941;
        public static final int TopTipsIcon = 2131887189;
        public static final int TopTipsLayout = 2131887190;
        public static final int TopTipsNextAction = 2131887191;
        public static final int TopTipsText = 2131887192;
        public static final int COUIAlertDialog_Bottom = 2131887720;
        public static final int couiPopupMenuTextAppearance = 2131887721;

        private style() {
        }
    }

    public static final class array {
        public static final int allow_who_invite = 2130903040;
        public static final int no_search_words = 2130903052;
        public static final int search_words = 2130903055;
        public static final int share_screen_search_keywords = 2130903056;
        public static final int share_screen_setting_non_indexable_keys_search = 2130903057;
        public static final int who_can_send_screen = 2130903058;

        private array() {
        }
    }

    public static final class dimen {
        public static final int about_app_info_padding_bottom = 2131165265;
        public static final int about_app_info_padding_top = 2131165266;
        public static final int about_button_padding_bottom = 2131165267;
        public static final int about_image_width = 2131165268;
        public static final int bottom_bar_single_btn_height = 2131165312;
        public static final int full_state_app_name_margin_top = 2131166480;
        public static final int full_state_border_radius = 2131166481;
        public static final int full_state_button_margin_bottom = 2131166482;
        public static final int full_state_edge_length = 2131166483;
        public static final int full_state_image_width = 2131166484;
        public static final int full_state_land_btn_width = 2131166485;
        public static final int full_state_padding = 2131166486;
        public static final int full_state_statement_protocol_padding_bottom = 2131166487;
        public static final int full_state_top_summary_margin_top = 2131166488;
        public static final int full_state_top_title_layout_margintop = 2131166489;
        public static final int full_state_top_title_layout_margintop_land = 2131166490;
        public static final int go_login_first_level_toolbar_height = 2131166491;
        public static final int main_description_margin = 2131166728;
        public static final int start_sharing_btn_bottom_margin = 2131167113;
        public static final int text_size_10 = 2131167248;
        public static final int text_size_12 = 2131167249;
        public static final int text_size_14 = 2131167250;
        public static final int text_size_16 = 2131167251;
        public static final int text_size_20 = 2131167252;
        public static final int text_size_30 = 2131167253;
        public static final int text_size_twelve_sp = 2131167258;
        public static final int top_description_text_margin_top_tablet = 2131167308;
        public static final int top_tip_btn_min_height_single_line = 2131167310;
        public static final int top_tip_btn_padding_horizontal = 2131167311;
        public static final int top_tip_text_margin_end = 2131167312;
        public static final int top_tip_text_margin_start = 2131167313;
        public static final int copy_ip_pop_padding_start = 2131167327;
        public static final int copy_ip_triangle_distance_to_title = 2131167328;
        public static final int copy_ip_triangle_height = 2131167329;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int about = 2131558428;
        public static final int account_login_buttons = 2131558432;
        public static final int activity_collect_info_list_layout = 2131558433;
        public static final int activity_open_source_statement = 2131558435;
        public static final int activity_user_guide = 2131558436;
        public static final int andis_logo_layout = 2131558437;
        public static final int coui_preference_assignment_in_right = 2131558507;
        public static final int design_bottom_sheet_dialog = 2131558573;
        public static final int empty_footer_preference_layout = 2131558589;
        public static final int empty_header_preference_layout = 2131558590;
        public static final int immersive_main_layout = 2131558603;
        public static final int invite_who_menu_preference_layout = 2131558606;
        public static final int loading_preference_layout = 2131558611;
        public static final int preference_application_info = 2131558676;
        public static final int preference_header = 2131558683;
        public static final int statement_full_layout = 2131558707;
        public static final int top_preference_layout = 2131558725;
        public static final int top_preference_layout_tablet = 2131558726;
        public static final int top_tip_preference_layout = 2131558727;
        public static final int activity_about_layout = 2131558731;
        public static final int couipop_delete_button = 2131558732;
        public static final int preference_layout_top = 2131558733;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int not_answer_remote_assist_num_new = 2131689473;
        public static final int not_answer_share_screen_num_new = 2131689474;
        public static final int receive_assistance_invitation = 2131689475;
        public static final int receive_screenshare_invitation = 2131689476;

        private plurals() {
        }
    }

    public static final class menu {
        public static final int setting_menu = 2131623938;

        private menu() {
        }
    }

    public static final class xml {
        public static final int about_preference = 2132017152;
        public static final int immersive_preference = 2132017153;
        public static final int keep = 2132017154;
        public static final int share_screen_main_preference = 2132017156;
        public static final int share_screen_tile_parser = 2132017157;
        public static final int about_preference_fragment = 2132017158;
        public static final int quick_share_immersive_main_preference = 2132017159;
        public static final int share_screen_main = 2132017160;

        private xml() {
        }
    }

    public static final class anim {
        public static final int no_anim = 2130772060;
        public static final int slide_out_from_top = 2130772062;

        private anim() {
        }
    }

    public static final class attr {
        public static final int couiColorContainerTheme = 2130971648;
        public static final int couiColorLabelPrimary = 2130970245;

        private attr() {
        }
    }
}
