package com.coloros.sharescreen.connecting;

/**
 * These are dimension resource IDs, not sizes. Read them through Resources.getDimensionPixelSize,
 * which rounds, getDimensionPixelOffset, which truncates, or getDimension, which returns a float.
 * Using the raw int as a size gives a value above two billion pixels.
 */
public final class R$dimen {

	/**
	 * 2131165313 is 0x7F070081: package 0x7F, type 0x07 for every dimen here, entry 0x0081.
	 */
	public static final int bottom_bar_with_btn_and_text_view_height = 2131165313;

	public static final int confirm_message_margin_top = 2131165352;

	public static final int confirm_message_text_height = 2131165353;

	public static final int contact_icon_margin_left = 2131165355;

	public static final int contact_icon_size = 2131165356;

	public static final int contact_item_height = 2131165357;

	public static final int contact_item_number_margin_start = 2131165358;

	/**
	 * The _dp suffix is only part of the name. The unit comes from the resource value, and
	 * getDimension converts sp and dp alike to pixels.
	 */
	public static final int font_size_12_dp = 2131166470;

	public static final int font_size_14 = 2131166471;

	public static final int font_size_16 = 2131166472;

	public static final int font_size_16_dp = 2131166473;

	public static final int full_page_panel_max_height = 2131166474;

	public static final int history_popup_horizon_offset = 2131166511;

	/**
	 * This ID is separate from history_popup_horizon_offset because the suffix is part of the
	 * name, not a resource qualifier. Choosing it for right-to-left layout falls to the code that
	 * reads it.
	 */
	public static final int history_popup_horizon_offset_rtl = 2131166512;

	public static final int incalling_bottom_bar_margin_start = 2131166515;

	public static final int input_area_height = 2131166517;

	public static final int input_edittext_height = 2131166518;

	public static final int input_edittext_margin_top = 2131166519;

	public static final int input_edittext_width = 2131166520;

	public static final int invite_bottom_bar_margin_bottom = 2131166521;

	/**
	 * The _w600 entries are separate IDs, not qualified variants of the plain entries. Switching
	 * between the two at run time is up to the caller.
	 */
	public static final int invite_bottom_bar_margin_bottom_w600 = 2131166522;

	public static final int invite_layout_margin_top = 2131166523;

	public static final int invite_layout_margin_top_w600 = 2131166524;

	public static final int invitee_avatar_size = 2131166525;

	public static final int invitee_avatar_size_w600 = 2131166526;

	public static final int invitee_btn_text_size = 2131166527;

	public static final int invitee_btn_text_size_w600 = 2131166528;

	public static final int invitee_name_text_size = 2131166529;

	public static final int invitee_name_text_size_w600 = 2131166530;

	public static final int invitee_no_response_text_size = 2131166531;

	public static final int invitee_number_text_size = 2131166532;

	public static final int invitee_number_text_size_w600 = 2131166533;

	public static final int invitee_state_info_text_size = 2131166534;

	public static final int invitee_state_info_text_size_w600 = 2131166535;

	public static final int inviter_button_margin = 2131166536;

	public static final int inviter_button_width = 2131166537;

	public static final int inviter_name_margin_end = 2131166538;

	public static final int inviter_name_margin_top = 2131166539;

	public static final int inviter_title_and_avatar_width = 2131166540;

	public static final int inviter_title_margin_top = 2131166541;

	public static final int link_panel_item_corner_radius = 2131166559;

	public static final int link_panel_item_icon_size = 2131166560;

	public static final int link_panel_item_text_size = 2131166561;

	public static final int link_panel_line_height = 2131166562;

	public static final int link_panel_margin_edge = 2131166563;

	public static final int link_panel_padding_edge = 2131166564;

	public static final int link_panel_summary_rect_corner_radius = 2131166565;

	public static final int link_panel_summary_text_size = 2131166566;

	public static final int link_panel_title_text_size = 2131166567;

	public static final int name_margin_left = 2131166965;

	public static final int name_margin_top = 2131166966;

	public static final int panel_contact_icon_margin_bottom = 2131167004;

	public static final int panel_contact_icon_margin_end = 2131167005;

	public static final int panel_contact_icon_size = 2131167006;

	public static final int panel_edit_text_margin_top = 2131167007;

	public static final int panel_icon_bottom_margin = 2131167015;

	public static final int panel_icon_end_margin = 2131167016;

	public static final int panel_icon_top_margin = 2131167017;

	public static final int panel_icon_vertical_margin = 2131167018;

	public static final int panel_loading_icon_size = 2131167020;

	public static final int panel_ordinary_first_level_toolbar_height = 2131167023;

	public static final int panel_top_bottom_padding = 2131167031;

	public static final int phone_invite_margin_top = 2131167032;

	public static final int phone_invite_text_height = 2131167033;

	public static final int recycle_view_height = 2131167079;

	public static final int recycle_view_margin_end = 2131167080;

	public static final int recycle_view_margin_top = 2131167081;

	public static final int remote_assistance_preference_min_height = 2131167082;

	public static final int send_invite_button_height = 2131167103;

	public static final int send_invite_button_margin_top = 2131167104;

	public static final int send_invite_button_width = 2131167105;

	public static final int single_history_record_vertical_offset = 2131167107;

	public static final int sms_invite_margin_top = 2131167110;

	public static final int verify_btn_margin_top = 2131167315;

	public static final int verify_button_width = 2131167316;

	public static final int verify_panel_edit_tip_margin_top = 2131167317;

	public static final int verify_panel_edit_tip_text_size = 2131167318;

	public static final int verify_panel_send_again_text_size = 2131167319;

	public static final int verify_panel_stop_timer_text_size = 2131167320;

	public static final int verify_panel_stop_timer_tip_margin_bottom = 2131167321;

	public static final int verify_panel_stop_timer_tip_margin_top = 2131167322;

	public static final int verify_panel_summary_margin_top = 2131167323;

	public static final int verify_panel_summary_text_size = 2131167324;

	public static final int waiting_cancel_button_width = 2131167326;

	private R$dimen() {
	}

}
