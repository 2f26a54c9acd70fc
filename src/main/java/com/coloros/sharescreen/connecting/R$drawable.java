package com.coloros.sharescreen.connecting;

/**
 * Drawable IDs. Load them with Context.getDrawable or AppCompatResources.getDrawable.
 */
public final class R$drawable {

	public static final int back_icon = 2131231348;

	/**
	 * R$id.contact_icon has the same name but a different value, and the two are not
	 * interchangeable.
	 */
	public static final int contact_icon = 2131231361;

	public static final int ic_warning = 2131231656;

    public static final int link_panel_item_more_svg = 2131231659;

    public static final int link_summary_bg_rect = 2131231660;

	private R$drawable() {
	}

}
