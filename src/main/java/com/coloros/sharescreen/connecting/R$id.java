package com.coloros.sharescreen.connecting;

/**
 * View and item IDs for findViewById and menu item checks. Every value listed here is distinct, so
 * a switch over them has no duplicate cases.
 */
public final class R$id {

	/**
	 * 2131361815 is 0x7F0A0017, type 0x0A. R$string.accept has the same name but a different
	 * number, and only this one matches a view.
	 */
	public static final int accept = 2131361815;

	public static final int activity_root = 2131361870;

	public static final int add = 2131361871;

	public static final int back_iv = 2131361902;

	public static final int bottom_bar = 2131361911;

	public static final int bottom_bar_url_share = 2131361912;

	public static final int btn_cancel = 2131361917;

	/**
	 * mms and btn_mms are different IDs, as are wx and btn_wx and more and btn_more. A lookup
	 * finds only the view that carries the exact one.
	 */
	public static final int btn_mms = 2131361923;

	public static final int btn_more = 2131361924;

	public static final int btn_send_url_share = 2131361926;

	public static final int btn_wx = 2131361927;

	public static final int contact_icon = 2131361978;

	public static final int container = 2131361979;

	public static final int coordinator = 2131361987;

	public static final int coui_popup_list_view = 2131362003;

	public static final int design_bottom_sheet = 2131362042;

	public static final int edit_input = 2131362074;

	public static final int history_item_delete = 2131362146;

	public static final int history_item_icon = 2131362147;

	public static final int history_item_name = 2131362148;

	public static final int history_item_num = 2131362149;

	public static final int id_top_summary = 2131362160;

	public static final int inCall_content = 2131362168;

	public static final int invite_state_info = 2131362176;

	public static final int invitee_avatar = 2131362177;

	public static final int invitee_name = 2131362178;

	public static final int invitee_number = 2131362179;

	public static final int invitee_number_url = 2131362180;

	public static final int invitee_status_url = 2131362181;

	public static final int inviter_avatar = 2131362182;

	public static final int inviter_name = 2131362183;

	public static final int inviter_number = 2131362184;

	public static final int inviter_title = 2131362185;

	public static final int item_divider = 2131362188;

	public static final int item_empty = 2131362189;

	public static final int item_icon = 2131362190;

	public static final int item_name = 2131362191;

    public static final int link_items_layout = 2131362225;

    public static final int link_panel_root = 2131362226;

    public static final int link_panel_root_layout = 2131362227;

    public static final int link_panel_summary = 2131362228;

    public static final int link_panel_title = 2131362229;

	public static final int mms = 2131362278;

	public static final int more = 2131362285;

	public static final int oppo_preference = 2131362346;

	public static final int panel_cancel = 2131362353;

	public static final int panel_outside = 2131362358;

	public static final int progress = 2131362400;

	public static final int refuse = 2131362418;

	public static final int top_guide_line_url = 2131362608;

	public static final int touch_outside = 2131362614;

	public static final int tv_cancel = 2131362624;

	public static final int tv_link_invitation = 2131362630;

	public static final int verify_btn = 2131362669;

	public static final int verify_btn_send_again = 2131362670;

	public static final int verify_panel_edit_text = 2131362671;

	public static final int verify_panel_summary = 2131362672;

	public static final int verify_panel_toolbar = 2131362673;

	public static final int verify_stop_timer_tip = 2131362674;

	public static final int waiting_content = 2131362685;

	public static final int waiting_content_url = 2131362686;

	public static final int warning_text = 2131362687;

	public static final int wx = 2131362692;

	private R$id() {
	}

}
