package com.coloros.sharescreen.connecting;

/**
 * Layout IDs for setContentView and LayoutInflater.inflate. Inflating with an ID from another
 * table compiles because both are int, but it fails with Resources.NotFoundException.
 */
public final class R$layout {

	public static final int design_bottom_sheet_dialog = 2131558573;

	public static final int immersive_waiting_layout = 2131558604;

	public static final int in_calling_activity_layout = 2131558605;

	public static final int item_contact = 2131558607;

	public static final int item_contact_history = 2131558608;

	public static final int perm_self_dialog_combine_layout = 2131558673;

	public static final int popup_list_window_layout = 2131558674;

    public static final int share_link_item_layout = 2131558702;

    public static final int share_link_panel_layout = 2131558703;

	public static final int start_share_activity_new = 2131558705;

	public static final int start_share_bottom_panel = 2131558706;

	public static final int transparent_activity_layout = 2131558728;

	public static final int verify_code_bottom_sheet_layout = 2131558729;

	public static final int waiting_activity_layout = 2131558730;

	private R$layout() {
	}

}
