package com.coloros.sharescreen.connecting;

/**
 * Style IDs for themes, dialog constructors and setTextAppearance. They are not attribute IDs and
 * cannot index a TypedArray.
 */
public final class R$style {

	public static final int COUIAlertDialog_SingleEdit = 2131886429;

	public static final int panel_simple_input_edit_view_custom = 2131887708;

	public static final int panel_verify_edit_view_custom = 2131887709;

	public static final int styleTextCancelBtn = 2131887712;

	public static final int styleTextStateInfo = 2131887713;

	public static final int styleTextWaitingNameNumber = 2131887714;

	private R$style() {
	}

}
