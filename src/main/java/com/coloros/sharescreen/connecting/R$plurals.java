package com.coloros.sharescreen.connecting;

/**
 * Quantity string IDs. Read them with getQuantityString(id, count, args), where count picks the
 * grammatical form for the locale and the format arguments are passed separately.
 */
public final class R$plurals {

	public static final int not_answer_remote_assist_num_new = 2131689473;

	public static final int not_answer_share_screen_num_new = 2131689474;

	public static final int receive_assistance_invitation = 2131689475;

	public static final int receive_screenshare_invitation = 2131689476;

	private R$plurals() {
	}

}
