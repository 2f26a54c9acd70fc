package com.coloros.sharescreen.connecting;

/**
 * These are color resource IDs, not ARGB colors. Passing one straight to setTextColor or
 * setBackgroundColor paints the ID's bits as a color. Resolve it first with Context.getColor or
 * ContextCompat.getColor.
 */
public final class R$color {

	/**
	 * 2131099809 is 0x7F0600A1. Every color here shares type byte 0x06, and the low 16 bits are
	 * the entry index.
	 */
	public static final int black_overlay = 2131099809;

	public static final int color_black = 2131099833;

	public static final int color_black_alpha_30 = 2131099834;

	public static final int color_black_alpha_40 = 2131099835;

	public static final int color_black_alpha_55 = 2131099836;

	public static final int color_navigation_bar_color = 2131099839;

	public static final int contact_icon_tint_color = 2131099845;

	public static final int in_calling_accept_btn_drawable_color = 2131101078;

	public static final int in_calling_activity_background_filter_color = 2131101079;

	public static final int in_calling_invite_name_text_color = 2131101080;

	public static final int in_calling_number_text_color = 2131101081;

	public static final int in_calling_refuse_btn_drawable_color = 2131101082;

	public static final int in_calling_summary_text_color = 2131101083;

	public static final int in_calling_title_text_color = 2131101084;

	public static final int in_calling_warning_icon_tint_color = 2131101085;

	public static final int invite_state_info_text_color = 2131101086;

	public static final int invite_state_info_text_color_new = 2131101087;

	public static final int invite_summary_text_color = 2131101088;

	public static final int invitee_name_color = 2131101089;

	public static final int invitee_number_text_color = 2131101090;

	public static final int inviter_warning_text_color = 2131101091;

	public static final int large_cancel_btn_drawable_color = 2131101092;

    public static final int link_panel_card_color = 2131101095;

    public static final int link_panel_item_more_bg_color = 2131101096;

    public static final int link_panel_item_more_color = 2131101097;

    public static final int link_panel_item_text_color = 2131101098;

    public static final int link_panel_summary_text_color = 2131101099;

    public static final int link_panel_title_text_color = 2131101100;

	public static final int linker_text_color = 2131101101;

	public static final int span_text_color = 2131101623;

	public static final int verify_code_error_text_color = 2131101701;

	public static final int verify_panel_stop_timer_text_color = 2131101702;

	public static final int verify_panel_summary_text_color = 2131101703;

	public static final int waiting_activity_background_color = 2131101704;

	public static final int waiting_cancel_button_tint_color = 2131101705;

	private R$color() {
	}

}
