package com.coloros.sharescreen.common;

public final class R {
    private R() {
    }

    /**
     * Animation IDs for screen transitions. 2130771980 is 0x7F01000C, which splits into package 0x7F,
     * type 0x01 and entry 0x0C.
     */
    public static final class anim {
        public static final int activity_enter_alpha = 2130771980;
        public static final int activity_exit_alpha = 2130771981;
        public static final int coui_fade_out_fast = 2130772022;
        public static final int interpolator_alpha = 2130772054;
        public static final int interpolator_translate = 2130772056;
        public static final int no_anim = 2130772060;
        public static final int slide_in_from_bottom = 2130772061;
        public static final int slide_out_from_top = 2130772062;

        /**
         * This constructor is private, so the class only holds constants and is never instantiated.
         */
        private anim() {
        }
    }

    /**
     * Array IDs of type 0x03. Read them with the Resources array getters, not getString.
     */
    public static final class array {
        public static final int allow_who_invite = 2130903040;
        public static final int letter_tile_colors = 2130903050;
        public static final int list_dialog_array = 2130903051;
        public static final int no_search_words = 2130903052;
        public static final int prop_list_old = 2130903053;
        public static final int prop_list_oplus = 2130903054;
        public static final int search_words = 2130903055;

        private array() {
        }
    }

    /**
     * Attribute IDs of type 0x04. R$styleable.CircleImageView lists these same five values in this
     * same order.
     */
    public static final class attr {
        public static final int civ_border_color = 2130968815;
        public static final int civ_border_overlay = 2130968816;
        public static final int civ_border_width = 2130968817;
        public static final int civ_circle_background_color = 2130968818;
        public static final int civ_fill_color = 2130968819;

        private attr() {
        }
    }

    public static final class bool {
        /**
         * This field is a resource ID, not the flag itself. Read the flag with Resources.getBoolean.
         */
        public static final int is_immersive_theme = 2131034124;

        private bool() {
        }
    }

    /**
     * Color IDs of type 0x06, starting at 0x7F06009F. Each value is an ID, never an ARGB color, so
     * pass it to getColor before painting with it. Given straight to setBackgroundColor, 2131099807
     * would be drawn as an arbitrary color.
     */
    public static final class color {
        public static final int black_background_color = 2131099807;
        public static final int btn_accept_bg_color = 2131099819;
        public static final int btn_cancel_bg_color = 2131099820;
        /**
         * The alpha in the name belongs to the resource. This field holds only its ID, 2131099837.
         */
        public static final int color_black_alpha_80 = 2131099837;
        public static final int color_black_alpha_85 = 2131099838;
        public static final int connecting_btn_accept_normal_color = 2131099840;
        public static final int connecting_btn_accept_press_color = 2131099841;
        public static final int connecting_btn_cancel_normal_color = 2131099842;
        public static final int connecting_btn_cancel_press_color = 2131099843;
        public static final int connecting_btn_white_press_color = 2131099844;
        public static final int history_item_num_color = 2131101074;
        public static final int letter_tile_default_color = 2131101093;
        public static final int letter_tile_font_color = 2131101094;
        public static final int lock_screen_background_color = 2131101102;
        public static final int open_source_color = 2131101579;
        public static final int privacy_policy_content_link_text_color = 2131101608;
        public static final int privacy_policy_content_text_color = 2131101609;
        public static final int privacy_policy_tip_text_color = 2131101610;
        public static final int switch_off_color = 2131101643;
        public static final int switch_off_disable_color = 2131101644;
        /**
         * Night-named entries are separate resources with their own IDs. The caller decides which of a
         * pair to use.
         */
        public static final int switch_off_disable_night_color = 2131101645;
        public static final int switch_off_night_color = 2131101646;
        public static final int switch_off_night_color_idle = 2131101647;
        public static final int switch_on_color = 2131101648;
        public static final int text_black_alpha_15 = 2131101672;
        public static final int text_black_alpha_55 = 2131101673;
        public static final int text_black_alpha_85 = 2131101674;
        public static final int text_button_ripple_bg_color = 2131101675;
        public static final int text_color_already_newest = 2131101677;
        public static final int text_color_black = 2131101678;
        public static final int text_color_gray = 2131101679;
        public static final int text_color_history_name = 2131101680;
        public static final int text_color_ripple_night = 2131101681;
        public static final int text_color_white_15 = 2131101682;
        public static final int text_white_alpha_85 = 2131101684;
        public static final int texture_view_background_color_new = 2131101686;
        public static final int waiting_invite_link_text_color = 2131101706;
        public static final int window_background_color = 2131101713;

        private color() {
        }
    }

    /**
     * Dimension IDs of type 0x07, for example category_top_padding = 0x7F07008D. Read them through
     * getDimension, getDimensionPixelSize or getDimensionPixelOffset so the stored value is scaled for
     * the device density.
     */
    public static final class dimen {
        public static final int category_top_padding = 2131165325;
        public static final int color_detail_photo_size = 2131165336;
        public static final int columns_between_distance = 2131165337;
        public static final int columns_between_distance_portrait = 2131165338;
        public static final int columns_side_margin = 2131165339;
        public static final int columns_side_margin_portrait = 2131165340;
        public static final int common_margin = 2131165341;
        public static final int contact_browser_list_item_photo_size = 2131165354;
        public static final int control_ball_edge_gap = 2131165359;
        public static final int control_ball_layout_width = 2131165360;
        public static final int control_ball_small_ball_size = 2131165361;
        public static final int control_ball_small_ball_stroke = 2131165362;
        public static final int control_ball_top_bottom_gap = 2131165363;
        public static final int detail_floating_layer_icon_offset = 2131166439;
        public static final int dimen_history_list_width = 2131166446;
        public static final int dimen_menu_margin = 2131166447;
        public static final int dimen_text_margin_bottom = 2131166448;
        public static final int dimen_top_item_toolbar_margin = 2131166449;
        public static final int divider_background_height = 2131166452;
        public static final int divider_height = 2131166453;
        public static final int divider_width_change_offset = 2131166454;
        public static final int divider_width_start_count_offset = 2131166455;
        /**
         * The number in a name like dp_11 is not the field's value. dp_11 is the ID 2131166456, and
         * using it directly as a pixel size gives an enormous layout dimension.
         */
        public static final int dp_11 = 2131166456;
        public static final int dp_12 = 2131166457;
        public static final int dp_30 = 2131166458;
        public static final int dp_36 = 2131166459;
        public static final int dp_4 = 2131166460;
        public static final int dp_5 = 2131166461;
        public static final int edit_text_margin_end_margin = 2131166462;
        public static final int full_page_statement_icon_margin_top = 2131166475;
        public static final int full_page_statement_icon_size = 2131166476;
        public static final int full_page_statement_name = 2131166477;
        public static final int full_page_statement_name_big = 2131166478;
        public static final int full_page_statement_name_margin_top = 2131166479;
        public static final int history_delete_item_margin_end = 2131166506;
        public static final int history_delete_item_size = 2131166507;
        public static final int history_icon_item_margin_start = 2131166508;
        public static final int history_icon_item_size = 2131166509;
        public static final int history_list_item_top_bottom_padding = 2131166510;
        public static final int large_btn_width = 2131166545;
        public static final int line_alpha_range_change_offset = 2131166557;
        public static final int line_width_range_count_height = 2131166558;
        public static final int list_to_ex_top_padding = 2131166568;
        public static final int main_page_bottom_margin = 2131166729;
        public static final int medium_photo_size = 2131166770;
        public static final int panel_animation_view_bg = 2131166991;
        public static final int panel_animation_view_padding = 2131166992;
        public static final int panel_entrance_icon_height = 2131167012;
        public static final int panel_ordinary_first_level_content_margin_start = 2131167022;
        public static final int panel_simple_input_edit_text_margin_bottom = 2131167024;
        public static final int panel_simple_input_edit_text_margin_top_new = 2131167025;
        public static final int scroll_view_edge_margin_total = 2131167097;
        public static final int security_page_lock_text_width = 2131167101;
        public static final int share_app_only_app_icon_size = 2131167106;
        /**
         * If these entries are stored in sp units, reading them as pixels also applies the user's font
         * scale on top of density.
         */
        public static final int sp_12 = 2131167111;
        public static final int sp_14 = 2131167112;
        /**
         * getDimensionPixelSize rounds to whole pixels and turns any nonzero size into at least 1
         * pixel. getDimension keeps the fraction, which matters for small radii.
         */
        public static final int text_ripple_bg_circle_24_radius = 2131167239;
        public static final int text_ripple_bg_circle_54_radius = 2131167240;
        public static final int text_ripple_bg_padding_horizontal_local = 2131167242;
        public static final int text_ripple_bg_padding_vertical_local = 2131167244;
        public static final int text_ripple_bg_radius_local = 2131167246;
        public static final int text_size_large = 2131167254;
        public static final int text_size_medium = 2131167255;
        public static final int text_size_medium_new = 2131167256;
        public static final int text_size_small = 2131167257;
        public static final int toolbar_margin_top = 2131167279;
        public static final int top_tip_top_bottom_margin = 2131167314;

        private dimen() {
        }
    }

    /**
     * Drawable IDs of type 0x08, starting at 0x7F08027F. Resolve them with ContextCompat.getDrawable
     * or setImageResource, because the int itself is not a Drawable.
     */
    public static final class drawable {
        public static final int connecting_btn_accept_bg = 2131231359;
        public static final int connecting_btn_cancel_bg = 2131231360;
        public static final int default_avatar = 2131231578;
        public static final int default_gauss_bg = 2131231579;
        public static final int entrance_switch_role = 2131231587;
        /**
         * The _night entries are separate drawables with their own IDs. Code that chooses between a
         * name and its _night twin is choosing the image itself.
         */
        public static final int entrance_switch_role_night = 2131231588;
        public static final int ic_launcher_share_screen = 2131231626;
        public static final int ic_lock_screen = 2131231628;
        public static final int ic_share_wx = 2131231653;
        public static final int pb_ic_center_large_photo = 2131231707;
        public static final int pb_ic_center_medium_photo = 2131231708;
        public static final int pb_ic_center_small_photo = 2131231709;
        public static final int pb_ic_default_photo = 2131231710;
        public static final int statusbar_bg = 2131231723;
        public static final int switch_allow_control_off = 2131231724;
        public static final int switch_allow_control_off_night_or_on = 2131231725;
        public static final int switch_mic_off = 2131231731;
        public static final int switch_mic_off_disable = 2131231732;
        public static final int switch_mic_off_disable_night = 2131231733;
        public static final int switch_mic_off_night = 2131231734;
        public static final int switch_mic_on = 2131231735;
        public static final int switch_operate_trace_off = 2131231737;
        public static final int switch_operate_trace_off_night_or_on = 2131231738;
        public static final int text_button_ripple_bg = 2131231746;
        public static final int text_ripple_bg = 2131231747;
        public static final int text_ripple_large_bg = 2131231748;
        public static final int toolbar_bg = 2131231749;

        private drawable() {
        }
    }

    public static final class fraction {
        /**
         * Read with getFraction(id, base, pbase), which scales the stored fraction by base or pbase.
         */
        public static final int large_photo_letter_to_tile_ratio = 2131296256;
        public static final int letter_to_tile_ratio = 2131296257;

        private fraction() {
        }
    }

    /**
     * View IDs of type 0x0A. findViewById returns null when the inflated layout has no view with that
     * ID.
     */
    public static final class id {
        public static final int appBarLayout = 2131361889;
        public static final int container = 2131361979;
        public static final int coordinator = 2131361987;
        public static final int design_bottom_sheet = 2131362042;
        public static final int panel_outside = 2131362358;
        public static final int preference_highlighted = 2131362396;
        public static final int toolbar = 2131362603;
        public static final int touch_outside = 2131362614;

        private id() {
        }
    }

    public static final class layout {
        /**
         * Layout IDs of type 0x0D. Pass them to setContentView or to a LayoutInflater.
         */
        public static final int appbar_with_divider_layout = 2131558438;
        public static final int base_toolbar_fragment_activity_layout = 2131558439;
        public static final int design_bottom_sheet_dialog = 2131558573;

        private layout() {
        }
    }

    public static final class plurals {
        /**
         * Plurals must be read with getQuantityString, which picks the grammatical form from the
         * count.
         */
        public static final int not_answer_remote_assist_num_new = 2131689473;
        public static final int not_answer_share_screen_num_new = 2131689474;
        public static final int receive_assistance_invitation = 2131689475;
        public static final int receive_screenshare_invitation = 2131689476;

        private plurals() {
        }
    }

    /**
     * String IDs of type 0x11, for example about = 0x7F11001C and watch_the_other_screen = 0x7F11031E.
     * As in every class here, the top byte 0x7F is below 0x80, so every ID is a positive int. 0 is
     * never a valid resource ID, so 0 can mean "no string".
     */
    public static final class string {
        /**
         * Values rise with the sort order of the names: about is 0x7F11001C, about_page_title is
         * 0x7F11001D and about_page_version is 0x7F11001E. Each field is a compile-time constant, so
         * Java copies its value into every class that reads it. A class built against an older value
         * keeps using that number until it is rebuilt.
         */
        public static final int about = 2131820572;
        public static final int about_page_title = 2131820573;
        public static final int about_page_version = 2131820574;
        /**
         * One ID covers every translation of a text. Which text getString returns depends on the
         * current locale, not on the ID.
         */
        public static final int accept = 2131820578;
        public static final int accept_notice = 2131820579;
        public static final int accept_unfamiliar_number_with_caution = 2131820580;
        public static final int account_login_for_remote_assist = 2131820581;
        /**
         * account_login_for_share_screen, account_login_for_share_screen1 and
         * account_login_for_share_screen2 are three unrelated resources with IDs 0x7F110026,
         * 0x7F110027 and 0x7F110028. A numeric suffix does not select a variant at run time.
         */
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
        /**
         * This shares its name with R$array.allow_who_invite, but the IDs differ: 0x7F110037 here and
         * 0x7F030000 there. getString given the array's ID does not yield the array's items, and the
         * reverse is also true.
         */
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
        /**
         * login_kick_off and its 1 and 2 siblings are independent entries with consecutive IDs. The
         * same holds for the other numbered and _new groups in this class.
         */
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
        /**
         * This is a plain string read with getString. The count-dependent invitation texts are the
         * R$plurals entries, and getString cannot choose a form for them.
         */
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
        public static final int secondary_title_behavior = 2131821133;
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
        public static final int drop_cast = 2131821351;

        private string() {
        }
    }

    /**
     * Style and theme IDs of type 0x12, starting at 0x7F120001. Call Activity.setTheme before
     * setContentView, because views that are already inflated keep the attributes they were built
     * with.
     */
    public static final class style {
        public static final int ActivityTransparent = 2131886081;
        public static final int AppBaseTheme = 2131886125;
        public static final int AppNoTitleTheme = 2131886126;
        public static final int AppNoTitleTheme_PreferenceFragment = 2131886127;
        public static final int AppNoTitleTheme_TextView = 2131886128;
        public static final int AppTransparentDialogNoTitleTheme = 2131886130;
        public static final int AppTransparentNoTitleTheme = 2131886131;
        public static final int DialogTheme = 2131886576;
        public static final int FeedbackTheme = 2131886583;
        public static final int NoAnimationStyle = 2131886607;
        public static final int PreviewActivityTheme = 2131886710;
        public static final int StatementAndGuideAnimation = 2131886779;
        public static final int StatementAndGuideTheme = 2131886780;
        /**
         * An underscore in a name like Theme_NoAnimation stands for a dot in the resource XML style
         * name, Theme.NoAnimation.
         */
        public static final int Theme_NoAnimation = 2131887084;
        public static final int ThemeTranslucent = 2131887186;
        public static final int ThemeTranslucent_FullScreen_NoAnimation = 2131887187;
        public static final int VerticalButStyle = 2131887193;
        public static final int translucent_style1 = 2131887718;
        public static final int translucent_style3 = 2131887719;

        private style() {
        }
    }

    /**
     * The index constants are positions in CircleImageView, not attribute IDs. For example, index 0
     * reads 2130968815, which is R$attr.civ_border_color.
     */
    public static final class styleable {
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_circle_background_color = 3;
        public static final int CircleImageView_civ_fill_color = 4;
        /**
         * Pass this array to obtainStyledAttributes and recycle the TypedArray it returns. Reordering
         * the array's elements breaks every index constant above.
         */
        public static final int[] CircleImageView = {2130968815, 2130968816, 2130968817, 2130968818, 2130968819};

        private styleable() {
        }
    }
}
