package com.coloros.sharescreen.connecting;

/**
 * LinkItemView lists attribute IDs for obtainStyledAttributes. Each LinkItemView_ constant is a
 * position in that array, not a resource ID.
 */
public final class R$styleable {

	/**
	 * The index is 0 because itemType is the first and only element of LinkItemView. Reordering
	 * the array without changing this index reads the wrong attribute.
	 */
	public static final int LinkItemView_itemType = 0;

	/**
	 * The element must equal R$attr.itemType, because obtainStyledAttributes returns the values in
	 * this array's order.
	 */
	public static final int[] LinkItemView = {2130969776};

	private R$styleable() {
	}

}
