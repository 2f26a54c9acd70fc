package com.coloros.sharescreen.connecting;

/**
 * Array resource IDs. Pass them to Resources array getters, never to getString.
 */
public final class R$array {

	/**
	 * 2130903040 is 0x7F030000: package byte 0x7F, type byte 0x03, entry 0.
	 */
	public static final int allow_who_invite = 2130903040;

	public static final int no_search_words = 2130903052;

	public static final int search_words = 2130903055;

	private R$array() {
	}

}
