package com.coloros.sharescreen.connecting;

/**
 * Menu resource ID for MenuInflater.inflate. 2131623936 is 0x7F0E0000, entry 0 of its type.
 */
public final class R$menu {

	public static final int menu_panel_cancel = 2131623936;

	private R$menu() {
	}

}
