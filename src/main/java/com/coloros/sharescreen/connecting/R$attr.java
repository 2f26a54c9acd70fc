package com.coloros.sharescreen.connecting;

public final class R$attr {

	/**
	 * The same value is stored at R$styleable.LinkItemView[0], and both places must stay equal.
	 */
	public static final int itemType = 2130969776;

	private R$attr() {
	}

}
